/*
 * Produces and checks the numbers used in a client authorization handshake, and flattens a preset
 * model's attributes into text. shake and check are plain bit arithmetic, except that check first
 * asks DBAccess whether the function number is enabled.
 */
package com.ixrotor.commonquery.utils;

import com.runqian.mis2.util.DBAccess;
import com.ixrotor.common.schema.SchemaDefine;
import com.ixrotor.premodel.CommonQueryPreModel;

import java.security.SecureRandom;
import java.util.Map;

public class CommonQueryServiceUtils {
    /**
     * 防伪算法，生成机械字，规则如下：key左移15位后清除低16位，作为机械字的高16位，然后随机计算一个Int值，与0xFFFF(16
     * 进制)进行与计算，生成机械字的低16位，返回机械字。
     * 
     * @param key
     *            种子
     * @return 机械字
     */
    public static int shake(int key) {
        // Bits shifted past bit 31 are lost, and the key's lowest bit lands on bit 15, which the
        // next line clears; for key 3, 0x18000 becomes 0x10000.
        key = key << 15;
        key = key & ~(0xffff);
        SecureRandom rnd = new SecureRandom();
        int svrKey = rnd.nextInt();
        svrKey = key | (svrKey & 0xffff);
        return svrKey;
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
    public static int check(int key, byte funcID) {
        int result = 0;
        
        if (DBAccess.checkFunction(funcID)) {
            // The high half moves up four bits and the low half down four, leaving bits 12 to 15
            // free for funcID; key 0x12345 with funcID 2 gives 0x100000 | 0x234 | 0x2000 =
            // 0x102234. A negative funcID is sign-extended, so its shift sets every bit from 12
            // upward.
            result = (key & ~(0xffff)) << 4;
            result = result | (key & 0xffff) >> 4;
            result = result | (funcID << 12);
        }
        
        return result;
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
        StringBuffer rlt = new StringBuffer();
        SchemaDefine schema = CommonQueryPreModel.getSchema(keyName);
        Map<String, String> propertyMap = schema.getAttributes();
        for (Map.Entry<String, String> entry : propertyMap.entrySet()) {
            rlt.append(entry.getKey());
            rlt.append(":");
            rlt.append(entry.getValue());
            rlt.append(";");
        }
        
        // Drops the trailing ';', so attributes a=1 and b=2 give "a:1;b:2" in the map's iteration
        // order; an empty map gives "".
        if (propertyMap.size() > 0) {
            rlt = new StringBuffer(rlt.substring(0, rlt.length() - 1));
        }
        
        return rlt.toString();
    }
    
}
