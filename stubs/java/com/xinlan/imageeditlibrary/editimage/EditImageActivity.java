/*
 * Stand-in for the com.xinlan.imageeditlibrary image editor (no registry serves it here): it has
 * no editing tools. It shows the picture it was given with "Send" and "Back": Send copies the
 * picture to the output path and returns RESULT_OK with the extras the caller reads
 * (extra_output = output path, file_path = source path, image_is_edit = false,
 * intent_if_send = true); Back (or the back key) returns the same with intent_if_send = false.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EditImageActivity extends Activity {

	public static final String FILE_PATH = "file_path";
	public static final String EXTRA_OUTPUT = "extra_output";
	public static final String IMAGE_IS_EDIT = "image_is_edit";
	public static final String IF_SEND = "intent_if_send";

	private String filePath;
	private String outputPath;

	/** Opens the editor on srcPath; the result (request code requestCode) names outPath. */
	public static void start(Activity context, String srcPath, String outPath, int requestCode) {
		Intent it = new Intent(context, EditImageActivity.class);
		it.putExtra(FILE_PATH, srcPath);
		it.putExtra(EXTRA_OUTPUT, outPath);
		context.startActivityForResult(it, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filePath = getIntent().getStringExtra(FILE_PATH);
		outputPath = getIntent().getStringExtra(EXTRA_OUTPUT);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Bitmap bitmap = decode(filePath);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
		root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		Button back = new Button(this);
		back.setText(android.R.string.cancel);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(false);
			}
		});
		Button send = new Button(this);
		send.setText(android.R.string.ok);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(true);
			}
		});
		bar.addView(back, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(send, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private static Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		while (o.outWidth / (sample * 2) >= 1080 || o.outHeight / (sample * 2) >= 1920) {
			sample *= 2;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	@Override
	public void onBackPressed() {
		finishWith(false);
	}

	/** Copies the picture to the output path (when sending) and returns the result extras. */
	private void finishWith(boolean send) {
		if (send && !copy(filePath, outputPath)) {
			// The copy failed: return the unedited source path as output.
			outputPath = filePath;
		}
		Intent data = new Intent();
		data.putExtra(FILE_PATH, filePath);
		data.putExtra(EXTRA_OUTPUT, send ? outputPath : null);
		data.putExtra(IMAGE_IS_EDIT, false);
		data.putExtra(IF_SEND, send);
		setResult(RESULT_OK, data);
		finish();
	}

	private static boolean copy(String src, String dst) {
		if (src == null || dst == null) {
			return false;
		}
		if (src.equals(dst)) {
			return true;
		}
		File out = new File(dst);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream os = null;
		try {
			in = new FileInputStream(src);
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException ignored) {
			}
		}
	}
}
