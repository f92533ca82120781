/*
 * Keeps page colors and minimum row and column gaps in static fields, so every instance and caller
 * shares one set of values. The latest constructor call overwrites them all. The request
 * constructor reads them from initConfig/constValue.xml, with the path resolved through the
 * request. The string constructor splits a semicolon list and falls back to fixed values on any
 * error.
 */
package com.ixrotor.commonquery.vo;

import com.ixrotor.schedule.utils.PathUtils;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 初始化参数配置类
 * 配置相关的颜色
 */
public class InitParam {

    /**
     * This is used only by init to resolve the XML file path.
     */
    public HttpServletRequest req;

    //界面背景色
    public static String backgroundColor = "";

    //边框颜色
    public static String boxBorder = "";

    // 边框背景色
    public static String boxBackgroundColor = "";

    //组件间隔色
    public static String lineColor = "";

    //最小行间隔
    public static int minRowGap = 0; //最小行间隔

    //最小列间隔
    public static int minColGap = 0; //最小列间距

    public InitParam(HttpServletRequest req) {
        // req must be assigned before init runs, because init resolves the file path from it.
        this.req = req;
        this.init();
    }

    // 45876;FFFFFF;000000;99CCCC;000000;20;50
    public InitParam(String params){
        // Fields 1 to 6 of the split are used and field 0 is ignored.
        // "x;FFFFFF;000000;99CCCC;000000;20;50" gives minRowGap 20 and minColGap 50. Fewer than
        // seven parts, a null string or a non-numeric gap sends every field to the fallback,
        // including fields already set.
        try {
            this.backgroundColor = params.split(";")[1];
            this.boxBorder = params.split(";")[2];
            this.boxBackgroundColor = params.split(";")[3];
            this.lineColor = params.split(";")[4];
            this.minRowGap = Integer.parseInt(params.split(";")[5]);
            this.minColGap = Integer.parseInt(params.split(";")[6]);
        } catch (Exception e) {
            this.backgroundColor = "FFFFFF";
            this.boxBorder = "000000";
            this.boxBackgroundColor = "99CCCC";
            this.lineColor = "000000";
            this.minRowGap = 20;
            this.minColGap = 40;
        }
    }

    public void init() {
        SAXBuilder sb = null; //sax解析
        String xmlPath = null; //初始化配置路径
        Document doc = null;
        Element rootElt = null; //跟元素

        Element backgroundColorElt = null; //背景色
        Element boxBorderElt = null; //边框颜色
        Element boxBackgroundColorElt = null; //框架背景色
        Element lineColorElt = null;
        Element minRowGapElt = null;
        Element minColGapElt = null;

        try {
            //让xmlPath指向配置文件
            xmlPath = PathUtils.getGezRealPath(req, "initConfig/constValue.xml");
            sb = new SAXBuilder();
            //不解析外部实体
            sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The features above must be set before build for them to apply to this parse.
            doc = sb.build(xmlPath);
            rootElt = doc.getRootElement();

            backgroundColorElt = rootElt.getChild("backgroundColor");
            boxBorderElt = rootElt.getChild("boxBorder");
            boxBackgroundColorElt = rootElt.getChild("boxBackgroundColor");
            lineColorElt = rootElt.getChild("lineColor");
            minRowGapElt = rootElt.getChild("minRowGap");
            minColGapElt = rootElt.getChild("minColGap");

            // A missing child element makes the read throw NullPointerException. That skips every
            // later field, and the statics keep their earlier values.
            backgroundColor = backgroundColorElt.getAttributeValue("value");
            boxBorder = boxBorderElt.getAttributeValue("value");
            boxBackgroundColor = boxBackgroundColorElt.getAttributeValue("value");
            lineColor = lineColorElt.getAttributeValue("value");

            //minRowGap
            String tmpRowGap = minRowGapElt.getAttributeValue("value");
            // A missing or empty gap attribute gives 1, not the 20 or 40 the string constructor
            // falls back to.
            if(tmpRowGap  == null || "".equals(tmpRowGap)) minRowGap = 1;
            else minRowGap = Integer.parseInt(tmpRowGap);

            String tmpColGap = minColGapElt.getAttributeValue("value");
            if(tmpColGap  == null || "".equals(tmpColGap)) minColGap = 1;
            else minColGap = Integer.parseInt(tmpColGap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
