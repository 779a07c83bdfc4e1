/*
 * Builds a multi-series FusionCharts line chart cell with optional click links and shaded value
 * bands. calculate unpacks positional arguments into fields, renderHtml emits a script block that
 * creates the chart from XML built by getChartXml, and getImage passes some of the same fields to
 * JfreeChart. The fields are the shared state, so calculate must run before renderHtml, which
 * reads categories, seriesName and seriesData without null checks. Data values arrive as one flat
 * list and are dealt round-robin into the series.
 */
package bios.report.user.demo.cell;

import bios.report.engine.api.CustomCell;
import bios.report.user.demo.cell.jfreechart.JfreeChart;
import bios.report.user.demo.cell.util.UUID;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 多系列折线图（有刻度参照线）
 * 
 */
public class MSLine implements CustomCell {
    
    /**
     * Only "bar" and "guage" make getImage build chart options; renderHtml always uses the MSLine
     * swf whatever this holds.
     */
    private String chartType;
    
    private String title;
    
    private String xName;
    
    private String yName;
    
    private List categories;
    
    /**
     * Its length is the number of series and also the round-robin width used to split the flat
     * value list.
     */
    private String[] seriesName;
    
    private List[] seriesData;
    
    private Number guageNum;
    
    /**
     * Null means no click links are written; calculate also turns a blank or whitespace-only
     * argument into null.
     */
    private String frameName = null;

	private String linkTargetName;

	private String linkUrlParams;
	
	/**
	 * chartWidth and chartHeight replace the width and height that renderHtml receives.
	 */
	private int chartWidth;
	
	private int chartHeight;
	
	/**
	 * Flat list read in groups of four: display text, start value, end value, color.
	 */
	private List colourAreaParams;
	
	private boolean setColourArea;
	
	/**
	 * Only "1" shows values on the chart; calculate normalises every other input to "0".
	 */
	private String showValue = "0";
	
	private List listXaxisxID;
	
	private List listYaxisxID;
	
	/**
	 * Id mode: "1" sends x ids, "2" sends y ids, "3" sends both, "0" sends none.
	 */
	private String strSentIdParams = "0";
	
	private String jsId; // suffix of this chart's names on the page
	
    /**
     * Argument order: 0 type, 1 title, 2 categories, 3 series names, 4 flat values, 5 and 6
     * Integer width and height, 7 frame text, 8 Boolean band flag, 9 band list, then optional 10
     * show-value flag, 11 id mode, 12 x ids and 13 y ids. Any exception, such as a bad cast or a
     * short array, is caught and printed, leaving the fields set so far; the result is always
     * null.
     */
    public Object calculate(Object[] args) {
        
        try {
            
            // 参数0: 图形类型(pie/bar/line/guage)
            chartType = (String) args[0];
            
            // 参数1: 图形标题
            title = (String) args[1];
            
            // x轴名称
            xName = " ";
            
            // y轴名称
            yName = " ";
            
            // 参数2: x分类 [分类0,分类1,...]
            categories = (List) args[2];
            
            // 参数3: 系列名称 [系列0名称,系列1名称,...]
            seriesName = (String[]) ((List) args[3]).toArray(new String[0]);
            
            // 参数4: 系列值，按分类依次给出各系列的值 [分类0系列0值,分类0系列1值,...,分类1系列0值,...]
            List dataList = (List) args[4];  
            
            // 设置图形宽
            chartWidth = ((Integer) args[5]).intValue();
            
            // 设置图形高
            chartHeight = ((Integer) args[6]).intValue();
            
            // 多点联展(参数:目标框架名称)
            if (args[7] != null) {
            	frameName = (String) args[7];
            	if ("".equals(frameName.trim())) {
            		frameName = null;
            	}
            }
            
            // 设置图形颜色区域
            setColourArea = ((Boolean) args[8]).booleanValue();           
            if (setColourArea) {
                // args[9] is read only when the flag is true; otherwise colourAreaParams keeps
                // whatever value it already had.
                colourAreaParams = (List) args[9];
            }
            
            // 设置是否显示值 
            if (args.length >= 11) {
                showValue = (String) args[10];
            }
            // Null or any value other than "1", for example "yes", becomes "0".
            if (showValue == null || !"1".equals(showValue)) {
                showValue = "0";    
            }
            
            // 设置多点联展参数集中方法 
            if (args.length >= 12) {
            	strSentIdParams = (String) args[11];                
                // && binds tighter than ||, so this reads as null OR (not "1" and not "2" and not
                // "3"); an input such as "4" becomes "0".
                if (strSentIdParams == null || !"1".equals(strSentIdParams) 
                		&& !"2".equals(strSentIdParams) && !"3".equals(strSentIdParams)) {
                	strSentIdParams = "0";   
                } 
                
                // x轴id参数
                if (("1".equals(strSentIdParams) || "3".equals(strSentIdParams)) && args.length >= 13
                		&& args[12] != null) {
                	// A single String id is wrapped in a one-element list; any other value is cast
                	// to List.
                	if (args[12] instanceof String) {
                        listXaxisxID = new ArrayList();                 
                        listXaxisxID.add(args[12]);
                    } else {
                    	listXaxisxID = (List) args[12];
                    }                           	     
                }
                
                // y轴id参数
                if (("2".equals(strSentIdParams) || "3".equals(strSentIdParams)) && args.length >= 14
                		&& args[13] != null) {
                	if (args[13] instanceof String) {
                		listYaxisxID = new ArrayList();                 
                        listYaxisxID.add(args[13]);
                    } else {
                    	listYaxisxID = (List) args[13];
                    }
                }
                // An axis whose id list is missing sends no ids.
                if (listXaxisxID == null && ("1".equals(strSentIdParams) || "3".equals(strSentIdParams))) {
                	strSentIdParams = "3".equals(strSentIdParams) ? "2" : "0";
                }
                if (listYaxisxID == null && ("2".equals(strSentIdParams) || "3".equals(strSentIdParams))) {
                	strSentIdParams = "3".equals(strSentIdParams) ? "1" : "0";
                }
            } 
                        
            // 数据：依次分配到各系列
            seriesData = new List[seriesName.length];
            for (int i = 0; i < seriesData.length; i++) {
                seriesData[i] = new ArrayList();
            }
            
            int n = 0;
            // Values go to series 0, 1, ... and wrap around: with two series, [a,b,c,d,e] gives
            // series 0 [a,c,e] and series 1 [b,d].
            for (int i = 0; i < dataList.size(); i++) {
                seriesData[n].add(dataList.get(i));
                n++;
                if (n == seriesName.length) {
                    n = 0;
                }
            }
            	
        } catch (Exception e) {
            System.out.println(e.getMessage());            
        }
        
        return null;
    }
    
    /**
     * The width and height arguments are used here as given; any type other than "bar" or "guage"
     * passes null options.
     */
    public byte[] getImage(int width, int height) {
        
        Object[] options = null;
        
        if ("bar".equals(chartType)) {
            
            options = new Object[]{title, xName, yName, categories, seriesName, seriesData};
            
        } else if ("guage".equals(chartType)) {
            
            options = new Object[]{title, guageNum};
            
        }
                
        return JfreeChart.build(width, height, chartType, options);
        
    }
    
    /**
     * The output is a loader script, a placeholder div and one self-invoking script that keeps
     * xArray, yArray and onLink private to this chart.
     */
    public String renderHtml(int width, int height) {
        
        StringBuffer buf = new StringBuffer();
        
        // The id is "chartdiv_" plus a UUID string; cutting "chartdiv" and turning dashes into
        // underscores yields a suffix usable in script names, for example chartdiv_ab-cd becomes
        // _ab_cd.
        String chartId = getChartId();
        // Several charts on one page each get their own chart id and click handler.
        jsId = chartId.substring("chartdiv".length()).replace('-', '_');
        
        try {
            // If calculate never ran, both fields are 0.
            width = chartWidth;
            height = chartHeight;
            
            // 添加fusionChart,js脚本
            buf.append("<script type=\"text/javascript\" src=\"charts/FusionCharts.js\"></script>");  
            
            // 添加没有图形数据时需要显示的内容
            buf.append("<div id='").append(chartId).append("' align='center'>无图表数据！</div>");     
                        
            // 添加控制脚本
            buf.append("<script type='text/javascript'>(function(){");
            
            // x轴分类数据数组
            buf.append("var xArray = new Array(");
            for (int i = 0; i < categories.size(); i++) {
                buf.append("'").append(escapeJs(categories.get(i))).append("',");
            }
            // The closing '' entry ends the comma list, so xArray has one more element than there
            // are categories.
            buf.append("'');");
            
            // y轴分类数据数组
            buf.append("var yArray = new Array(");
            for (int i = 0; i < seriesName.length; i++) {
                buf.append("'").append(escapeJs(seriesName[i])).append("',");
            }
            buf.append("'');");
            
            // x轴id参数数组
            if ("1".equals(strSentIdParams) || "3".equals(strSentIdParams)) {
            	// Ids are joined with commas and no trailing entry, so xIdArray[k] lines up with
            	// category k only when the id list has the same order.
            	buf.append("var xIdArray = new Array(");	
            	for (int i = 0; i < listXaxisxID.size(); i++) {
            		buf.append("'").append(escapeJs(listXaxisxID.get(i))).append("'");
            		if (i < listXaxisxID.size() - 1) {            			
            			buf.append(",");
            		}
            	}
            	buf.append(");");
            }
            
            // y轴id参数数组
            if ("2".equals(strSentIdParams) || "3".equals(strSentIdParams)) {
            	buf.append("var yIdArray = new Array(");
            	for (int i = 0; i < listYaxisxID.size(); i++) {
            		buf.append("'").append(escapeJs(listYaxisxID.get(i))).append("'");
            		if (i < listYaxisxID.size() - 1) {
            			buf.append(",");
            		}
            	}
            	buf.append(");");
            }
            
            // 多点联展
            buf.append("function onLink(xvalue,yvalue) {");
            	// With no frame, onLink has an empty body. The frame text is written verbatim as
            	// script and is followed by xvalue="+..., so it must end inside an open
            	// double-quoted string.
            	if (frameName != null) {
                    buf.append(frameName).append("xvalue=\"+xArray[xvalue]+\";yvalue=\"+yArray[yvalue]");
                    if ("1".equals(strSentIdParams) || "3".equals(strSentIdParams)) {
                		buf.append("+\";xId=\"+xIdArray[xvalue]");
                	} 
                	if ("2".equals(strSentIdParams) || "3".equals(strSentIdParams)) {
                		buf.append("+\";yId=\"+yIdArray[yvalue]");
                	}
                	buf.append(";");
                }                
            buf.append("} ");
            
            // The chart's script id is "ChartId" plus the suffix, so two charts on one page get
            // different ids.
            buf.append("var chart = new FusionCharts('charts/MSLine.swf', 'ChartId").append(jsId).append("', '").append(width).append("', '").append(height).append("', '0', '0');");
            // getChartXml reads jsId, so it must run after jsId has been set above; the XML is
            // escaped to fit inside a double-quoted script string.
            buf.append("chart.setDataXML(\"").append(escapeJs(getChartXml())).append("\");");
            buf.append("chart.render('").append(chartId).append("');");
            // Publishing onLink under the suffixed global name lets the XML links reach this
            // chart's closure; other charts on the page keep their own handlers.
            buf.append("window.onLink").append(jsId).append(" = onLink;})();</script>");
            
        } catch (Exception e) {
            // Whatever was appended before the failure is still returned.
            System.out.println(e.getMessage());  
        }
        
        return buf.toString();
        
    } 
    
    /**
     * Builds the root chart element with its export settings, then the category labels, one
     * dataset per series and, when enabled, the shaded bands.
     */
    private String getChartXml() {
        
        StringBuffer xml = new StringBuffer();
        
        // 导出路径和格式(根据实际需求进行相应的设置)
        String strExportPath = "/sms/bioscenter/fcexporter/FCExporter.jsp";
        String exportFormats = "JPG=导出图片|JPEG=导出Excel|PNG=导出Word"; 
        
        // numVDivLines is the category count minus two, so seven categories give five lines.
        xml.append("<chart caption='")
           .append(escapeXml(title))
           .append("' canvasborderalpha='30' subCaption='' yAxisName=''  bgColor='F7F7F7, E9E9E9' numVDivLines='")
           .append(categories.size()-2)
           .append("' divLineAlpha='30'  labelPadding ='8' yAxisValuesPadding ='8' showValues='")
           .append(showValue)
           .append("' rotateValues='1' valuePosition='auto' baseFontSize='12' exportEnabled='1' exportFormats='");
        // 导出设置
        xml.append(exportFormats)
		   .append("'  exportFileName='")
		     .append(escapeXml(title))
		         .append("'  exportAtClient='0'  exportAction='download' exportHandler='").append(strExportPath).append("' >");
        
        xml.append("<categories>");
        for (int i = 0; i < categories.size(); i++) {
            xml.append("<category label='").append(escapeXml(categories.get(i))).append("' />");
        }
        xml.append("</categories>");
        
        
        for (int i = 0; i < seriesName.length; i++) {
            xml.append("<dataset seriesName='").append(escapeXml(seriesName[i])).append("' color='").append(getSerialColor(i)).append("'>");
            
            // Each series writes only the values it received, so series can differ in length.
            for (int j = 0; j < seriesData[i].size(); j++) {
                
               xml.append("<set value='").append(escapeXml(seriesData[i].get(j))).append("'");
                
                // 多点联展 
                if (frameName != null) {
                    // The link passes j, the category index, and i, the series index, which onLink
                    // uses to index xArray and yArray.
                    xml.append(" link='javascript:onLink").append(jsId).append("(").append(j).append(",").append(i).append(")'");                    
                } 
                               
                xml.append("/>");
                
            }
            xml.append("</dataset>");
            
        }
        
        // 设置图形区域 
        if (setColourArea) {        	
        	int intColrAreaParamsSize = 0;
        	try {
        		// Integer division ignores leftover items: a list of 9 gives two bands, and the
        		// ninth item is never read.
        		intColrAreaParamsSize = colourAreaParams.size() / 4;
                xml.append("<trendlines>");
                for (int i = 1; i <= intColrAreaParamsSize; i++) {
                    // For group i the items at 4i-4, 4i-3, 4i-2 and 4i-1 are the label, start, end
                    // and color; for i = 1 a list [Target, 10, 20, c] gives startvalue 10,
                    // endValue 20 and displayValue Target.
                    xml.append("<line startvalue='").append(escapeXml(colourAreaParams.get(4 * i 
                    		- 3))).append("'  endValue='").append(escapeXml(colourAreaParams.get(4 * i 
                    				- 2))).append("' displayValue='").append(escapeXml(colourAreaParams.get(4 * i 
                    						-4))).append("' color='").append(escapeXml(colourAreaParams.get(4 * i 
                    								-1))).append("' isTrendZone='1' showOnTop='0' alpha='25' valueOnRight='1'/> ");
                }        		            		    		                
        	} catch (Exception e) {
        		System.out.println(e.getMessage());   
        	}
            // This closing tag is appended even after a caught exception, so the band element is
            // always closed.
            xml.append("</trendlines>");
        }
        
        xml.append("</chart>");
        
        return xml.toString();
        
    }
    
    /**
     * Indexes 0 to 8 map to separate color codes; index 9 and above reuse the code of index 0.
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
            case 6:
                return "A66EDD";
            case 7:
                return "F6BD0F";
            case 8:
                return "87CEFA";
            default:
                return "1D8BD1";
        }
        
    }
    
    private String getChartId() {
        return new StringBuffer("chartdiv_").append(UUID.randomUUID().toString()).toString();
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
     * Replaces the five XML special characters with entities so that values fit inside the
     * single-quoted attributes; null becomes "null".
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

}
