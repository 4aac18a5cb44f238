package org.renvomex.wenote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app under Robolectric with the backend stand-in, lets the
 * splash's 2 s pass (splash.png and main.png are saved), then carries out the steps given in -Dstart.steps, separated by ';':
 * click:ID_OR_TEXT, type:ID=TEXT, back, wait:MS, shot:NAME. After each step it prints the current
 * activity and the texts on screen. Not a test: the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        Ui ui = Ui.launch();
        System.out.println("> start: " + ui.describe());
        System.out.println("  saved " + ui.shot("splash"));
        ui.waitMs(2500);
        System.out.println("> after splash: " + ui.describe());
        System.out.println("  saved " + ui.shot("main"));
        String steps = System.getProperty("wenote.start.steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step : step.substring(0, colon);
            String arg = colon < 0 ? "" : step.substring(colon + 1);
            switch (verb) {
                case "click":
                    ui.click(arg);
                    break;
                case "type":
                    int eq = arg.indexOf('=');
                    ui.type(arg.substring(0, eq), arg.substring(eq + 1));
                    break;
                case "back":
                    ui.back();
                    break;
                case "wait":
                    ui.waitMs(Long.parseLong(arg));
                    break;
                case "shot":
                    System.out.println("  saved " + ui.shot(arg));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.println("> " + step + ": " + ui.describe());
        }
    }
}
