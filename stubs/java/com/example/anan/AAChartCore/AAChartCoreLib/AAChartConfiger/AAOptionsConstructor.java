/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): turns a simple AAChartModel into full AAOptions (chart, titles, axes, tooltip, legend,
 * plot options of the model's type with its data labels, series, colours).
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAChartConfiger;

import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAArea;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAAreaspline;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AABar;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAChart;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAColumn;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AADataLabels;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AALegend;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AALine;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAOptions;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAPie;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAPlotOptions;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AASeries;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AASpline;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AASubtitle;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AATitle;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AATooltip;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAXAxis;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAYAxis;

/**
 * Builds an AAOptions tree from the model's fields. Null fields fall back to a "line" chart, a
 * white background, and tooltip, legend and both axes shown, while data labels stay off unless
 * dataLabelsEnabled is true. Axes are left unset for "pie", and all seven plot types get the same
 * data-label switch.
 */
public class AAOptionsConstructor {

	public static AAOptions configureChartOptions(AAChartModel model) {
		String type = model.chartType == null ? "line" : model.chartType;
		AAOptions options = new AAOptions()
				.chart(new AAChart().type(type).backgroundColor(model.backgroundColor == null ? "#ffffff" : model.backgroundColor))
				.title(new AATitle().text(model.title))
				.subtitle(new AASubtitle().text(model.subtitle))
				.tooltip(new AATooltip().enabled(model.tooltipEnabled == null ? Boolean.TRUE : model.tooltipEnabled).shared(true))
				.legend(new AALegend().enabled(model.legendEnabled == null ? Boolean.TRUE : model.legendEnabled))
				.series(model.series)
				.colors(model.colorsTheme);
		if (!"pie".equals(type)) {
			options.xAxis(new AAXAxis()
					.visible(model.xAxisVisible == null ? Boolean.TRUE : model.xAxisVisible)
					.categories(model.categories));
			options.yAxis(new AAYAxis()
					.visible(model.yAxisVisible == null ? Boolean.TRUE : model.yAxisVisible)
					.title(new AATitle().text(model.yAxisTitle)));
		}
		boolean labels = model.dataLabelsEnabled != null && model.dataLabelsEnabled;
		AAPlotOptions plot = new AAPlotOptions().series(new AASeries());
		plot.column(new AAColumn().dataLabels(new AADataLabels().enabled(labels)));
		plot.bar(new AABar().dataLabels(new AADataLabels().enabled(labels)));
		plot.line(new AALine().dataLabels(new AADataLabels().enabled(labels)));
		plot.spline(new AASpline().dataLabels(new AADataLabels().enabled(labels)));
		plot.area(new AAArea().dataLabels(new AADataLabels().enabled(labels)));
		plot.areaspline(new AAAreaspline().dataLabels(new AADataLabels().enabled(labels)));
		plot.pie(new AAPie().dataLabels(new AADataLabels().enabled(labels)));
		options.plotOptions(plot);
		return options;
	}
}
