/*
 * Demo chart cell for pie, bar, line and gauge charts. calculate stores the arguments in fields
 * according to the chart type, renderHtml picks a FusionCharts swf by type and embeds XML from
 * getChartXml, and getImage passes fields to JfreeChart for the bar and guage types. calculate
 * must run first, since getChartXml reads categories, seriesData, seriesLink or guageNum without
 * null checks. Gauge XML has fixed styling and varies only by the dial value; the other types
 * produce a graph element holding name/value sets for pie or categories plus datasets for bar and
 * line.
 */
package bios.report.user.demo.cell;

import bios.report.engine.api.CustomCell;
import bios.report.engine.api.UserContext;
import bios.report.user.demo.cell.jfreechart.JfreeChart;
import bios.report.user.demo.cell.util.UUID;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 图形单元格示例
 * 
 */
public class MyChartCell implements CustomCell {

    /**
     * An unknown type gets the default swf and a graph element with no sets.
     */
    private String chartType;

    private String title;

    private String xName;

    private String yName;

    private List categories;

    private String[] seriesName;

    private List[] seriesData;

    /**
     * One entry per series: a String links every point, a List gives links per point, and anything
     * else means no link.
     */
    private Object[] seriesLink;

    private Number guageNum;

    /**
     * The chart type decides which arguments are read; pie and line are read as bar is, and types
     * other than these or guage only set the type and title.
     */
    public Object calculate(Object[] args) {
        chartType = (String) args[0];
        title = (String) args[1];

        new UserContext();

        if ("bar".equals(chartType) || "pie".equals(chartType) || "line".equals(chartType)) {
            xName = (String) args[2];
            yName = (String) args[3];

            categories = (List) args[4]; // x轴分类

            List nameList = new ArrayList(); // 系列名称
            List dataList = new ArrayList(); // 系列值
            List linkList = new ArrayList(); // 系列链接地址
            // From index 5 on, the arguments come in groups of three: name, data list, and a link
            // slot.
            for (int i = 5; i < args.length; i += 3) {
                nameList.add(args[i]);
                dataList.add(args[i + 1]);
                linkList.add(args[i + 2]);
            }

            // 系列名称
            seriesName = (String[]) nameList.toArray(new String[0]);

            // 系列值
            seriesData = (List[]) dataList.toArray(new List[0]);
            seriesLink = linkList.toArray();

        } else if ("guage".equals(chartType)) {

            // args[2] must be a Number; it becomes the dial value.
            guageNum = (Number) args[2];

        }
        return null;
    }

    /**
     * Only "bar" and "guage" build options; pie and line pass null options to JfreeChart.
     */
    public byte[] getImage(int width, int height) {

        Object[] options = null;

        if ("bar".equals(chartType)) {

            options = new Object[] { title, xName, yName, categories,
                    seriesName, seriesData };

        } else if ("guage".equals(chartType)) {

            options = new Object[] { title, guageNum };

        }

        return JfreeChart.build(width, height, chartType, options);

    }

    /**
     * Unlike calculate, this uses the width and height it receives.
     */
    public String renderHtml(int width, int height) {

        StringBuffer buf = new StringBuffer();

        String chartId = getChartId();

        String swf = "FCF_Pie3D.swf"; // 默认

        if ("pie".equals(chartType)) {

            swf = "Pie3D.swf";

        } else if ("bar".equals(chartType)) {

            swf = "MSColumn3D.swf";

        } else if ("line".equals(chartType)) {

            swf = "MSLine.swf";

        } else if ("guage".equals(chartType)) {

            swf = "AngularGauge.swf";

        }

        // The placeholder text is replaced when the chart renders into this div.
        buf.append("<div id=\"").append(chartId).append(
                        "\" align=\"center\">FusionCharts.</div>");
        
        buf.append("<script type=\"text/javascript\">");
        
        // The script id is "ChartId" plus the UUID part with dashes turned into underscores, for
        // example chartdiv_ab-cd gives ChartId_ab_cd.
        buf.append("var chart = new FusionCharts(\"charts/")
           .append(swf)
              .append("\", \"ChartId").append(chartId.substring("chartdiv".length()).replace('-', '_')).append("\", \"")
                  .append(width)
                .append("\", \"")
             .append(height)
        .append("\");");
        
        // The XML is escaped so it fits inside the double-quoted setDataXML argument.
        buf.append("chart.setDataXML(\"").append(escapeJs(getChartXml())).append("\");");
        buf.append("chart.render(\"").append(chartId).append("\")");
        
        buf.append("</script>");
        
        return buf.toString(); 

    }

    private String getChartId() {
        return new StringBuffer("chartdiv_")
        .append(UUID.randomUUID().toString()).toString();
    }

    private static String escapeJs(Object value) {
        String s = String.valueOf(value);
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                        String hex = Integer.toHexString(c);
                        out.append("\\u");
                        for (int k = hex.length(); k < 4; k++) {
                            out.append('0');
                        }
                        out.append(hex);
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    /**
     * Escapes the five XML special characters so that values fit in single-quoted attributes.
     */
    private static String escapeXml(Object value) {
        String s = String.valueOf(value);
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '\'': out.append("&apos;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private String getChartXml() {

        StringBuffer xml = new StringBuffer();

        if ("guage".equals(chartType)) {

            // The scale, color bands and annotations are constants; only the dial value comes from
            // calculate.
            xml
                    .append("<Chart bgColor='FFFFFF' upperLimit='100' lowerLimit='0' showLimits='1' baseFontColor='666666'  majorTMNumber='11' majorTMColor='666666' ")
                    .append(
                            " majorTMHeight='8' minorTMNumber='5' minorTMColor='666666' minorTMHeight='3' pivotRadius='20' showGaugeBorder='0' gaugeOuterRadius='100' ")
                    .append(
                            "gaugeInnerRadius='90' gaugeOriginX='170' gaugeOriginY='170' gaugeScaleAngle='320' displayValueDistance='10' ")
                    .append(
                            "placeValuesInside='1' gaugeFillMix='' pivotFillMix='{F0EFEA}, {BEBCB0}' pivotBorderColor='BEBCB0' pivotfillRatio='80,20' showShadow='0'>");

            xml.append("<colorRange>");
            xml
                    .append("<color minValue='0' maxValue='80' code='00FF00' alpha='50'/>");
            xml
                    .append("<color minValue='80' maxValue='100' name='Danger' code='FF0000' alpha='50'/>");
            xml.append("</colorRange>");

            xml.append("<dials>");
            xml
                    .append("<dial value='")
                    .append(guageNum.floatValue())
                    .append(
                            "' bordercolor='FFFFFF' bgColor='bebcb0, f0efea, bebcb0' borderAlpha='0' baseWidth='10' topWidth='3'/>");
            xml.append("</dials>");

            xml.append("<annotations>");
            xml
                    .append("<annotationGroup xPos='170' yPos='170' fillRatio='10,125,254' fillPattern='radial' >");
            xml
                    .append("<annotation type='circle' xPos='0' yPos='0' radius='150' borderColor= 'bebcb0' fillAsGradient='1' fillColor='f0efea, bebcb0'  fillRatio='85,15'/>");
            xml
                    .append("<annotation type='circle' xPos='0' yPos='0' radius='120' fillColor='bebcb0, f0efea' fillRatio='85,15' />");
            xml
                    .append("<annotation type='circle' xPos='0' color='FFFFFF' yPos='0' radius='100' borderColor= 'f0efea' />");
            xml.append("</annotationGroup>");
            xml.append("</annotations>");

            xml.append("</Chart>");

        } else {

            xml
                    .append("<graph showNames='1' bgColor='99CCFF,FFFFFF' bgAlpha='40,100' baseFontSize='12' caption='")
                    .append(escapeXml(title)).append("' formatNumberScale='0' ");
            xml.append("xaxisname='").append(escapeXml(xName)).append("' ");
            xml.append("yaxisname='").append(escapeXml(yName)).append("' >");

            // Pie reads only the first series: set i pairs category i with seriesData[0] item i,
            // so categories [A,B] and data [3,5] give two sets, and a series shorter than the
            // categories throws.
            if ("pie".equals(chartType)) {

                // <set name='Embryo' value='877.5' color='AFD8F8' />
                for (int i = 0; i < categories.size(); i++) {
                    xml.append("<set name='").append(escapeXml(categories.get(i))).append(
                            "' value='").append(escapeXml(seriesData[0].get(i))).append(
                            "' />");
                }

            } else if ("bar".equals(chartType) || "line".equals(chartType)) {

                // <category name='Portfolio 1' />
                xml.append("<categories>");
                for (int i = 0; i < categories.size(); i++) {
                    xml.append("<category name='").append(escapeXml(categories.get(i)))
                            .append("' />");
                }
                xml.append("</categories>");

                // <dataset seriesName='1985' color='1D8BD1' parentYAxis='S'>
                for (int i = 0; i < seriesName.length; i++) {
                    xml.append("<dataset seriesName='").append(escapeXml(seriesName[i]))
                            .append("' color='").append(getSerialColor(i)).append("' parentYAxis='S'>");

                    // <set value='60' link='N-secondary_chart.htm' />
                    for (int j = 0; j < seriesData[i].size(); j++) {

                        xml.append("<set value='").append(escapeXml(seriesData[i].get(j)))
                                .append("'");

                        // 系列可能没有链接地址
                        Object link = i < seriesLink.length ? seriesLink[i] : null;
                        if (link instanceof String) {
                            xml.append(" link='").append(escapeXml(link)).append("'");
                        } else if (link instanceof List) {

                            List linkList = (List) link;
                            // Point j takes the j-th link, or the first link when the list is
                            // shorter; for example, links [u1,u2] on three points give u1, u2 and
                            // u1, and an empty list adds no link.
                            if (linkList.size() > j) {
                                xml.append(" link='").append(escapeXml(linkList.get(j)))
                                        .append("'");
                            } else if (linkList.size() > 0) {
                                xml.append(" link='").append(escapeXml(linkList.get(0)))
                                        .append("'");
                            }

                        }

                        xml.append(" />");

                    }

                    xml.append("</dataset>");
                }

            }

            xml.append("</graph>");

        }

        return xml.toString();

    }

    /**
     * Indexes 0 to 5 map to separate color codes; index 6 and above reuse the code of index 0.
     */
    private String getSerialColor(int idx) {

        switch (idx) {
            case 0:
                return "1D8BD1";
            case 1:
                return "F1683C";
            case 2:
                return "2AD62A";
            case 3:
                return "DBDC25";
            case 4:
                return "FDC12E";
            case 5:
                return "56B9F9";
            default:
                return "1D8BD1";
        }

    }

}
