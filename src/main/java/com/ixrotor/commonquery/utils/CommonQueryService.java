package com.ixrotor.commonquery.utils;

import com.runqian.mis2.util.ReadConfInfo;

public class CommonQueryService {
    
    /**
     * 防伪算法，生成机械字，规则如下：key左移15位后清除低16位，作为机械字的高16位，然后随机计算一个Int值，与0xFFFF(16
     * 进制)进行与计算，生成机械字的低16位，返回机械字。
     * 
     * @param key
     *            种子
     * @return 机械字
     */
    public static int authororizationShake(int key) {
        // Delegates to CommonQueryServiceUtils.shake, where the bit layout and a worked example
        // are given.
        return CommonQueryServiceUtils.shake(key);
    }
    
    /**
     * 反补码处理
     * 
     * @param key
     *            客户端传回的密钥
     * @param funcID
     *            功能编号
     * @return 功能可用时返回变换后的密钥，否则返回0
     */
    public static int authororizationCheck(int key, byte funcID) {
        // Returns 0 whenever DBAccess.checkFunction rejects funcID.
        return CommonQueryServiceUtils.check(key, funcID);
    }
    
    /**
     * 根据keyName获取预置模型的属性，返回结果的格式如下:
     * 属性名:值;属性名:值
     * 
     * @param keyName
     *            预置模型名称
     * @return 属性串
     */
    public static String getPreMode(String keyName) {
        return CommonQueryServiceUtils.getPreMode(keyName);
    }
    
    /**
     * 读取是否显示通用查询按钮组的配置，返回小写值
     */
    public static String getShowBtnGroup() {
        // 	showCommonQueryBtn
        String btn = ReadConfInfo.getPropery("conf_showCommonQueryBtn").toLowerCase();
        
        // The value is lowercased, so callers compare it against lowercase text.
        return btn;
    }
}
