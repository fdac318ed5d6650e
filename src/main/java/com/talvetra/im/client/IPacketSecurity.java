package com.talvetra.im.client;

import com.talvetra.im.client.packet.Packet;

/**
 * 消息加密解密
 */
public interface IPacketSecurity {

    /**
     * 设置SecurityPacket
     * @param securityPacket 源Pakcet
     */
    void setSecurityPacket(Packet securityPacket);

    /**
     * 加密接口
     * @param plaintData 明文byte数
     * @return 密文byte数组
     */
    byte[] encryptMessage(byte[] plaintData);

    /**
     * 解密接口
     * @param ciphertextData 密文byte数组
     * @return  明文byte数组
     */
    byte[] decryptMessage(byte[] ciphertextData);


    /** 加密登陆密码 **/
    String encryptPassword(String password);


    void enableEncrypt();

    /** 当前加密密钥 **/
    String getKey();
    void setKey(String key);

    /** 当前使用加密类型 **/
    int getEtype();

    /** 客户端支持加密类型列表 **/
    int[] getClientSupportEtype();

    /** 客户端支持加密类型列表 **/
    void setClientSupportEtype(int[] clientSupportEtype);

    /** 服务器支持加密类型列表 **/
    int[] getServerSupportEtype();

    /** 服务器支持加密列表 **/
    void setServerSupportEtype(int[] serverSupportEtype);


    /** 是否启用了加密 **/
    boolean isUsingEncrypt();

    /**
     * AbsConnection.disconnect calls this before notifying listeners, so keys and encryption state
     * should be cleared by the time listeners run. The call is skipped when no security object is
     * set.
     */
    void reset();//断开时候执行
}
