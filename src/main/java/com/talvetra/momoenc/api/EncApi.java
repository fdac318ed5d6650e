package com.talvetra.momoenc.api;

import com.talvetra.mmutil.Base64;
import com.talvetra.mmutil.HostSetting;
import com.talvetra.mmutil.StringUtils;
import com.talvetra.momo.util.jni.Coded;
import com.talvetra.momoenc.APIKeyGenerator;
import com.talvetra.momoenc.APIEncConfigs;
import com.talvetra.momoenc.APIKeyholder;
import com.talvetra.momoenc.EncManager;
import com.talvetra.momoenc.util.LuaApiUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The key exchange: posts the client public key (encrypted with the fixed client key, as the
 * login request's ck) and, once the server answers ec 0, keeps the generator's key as current.
 */
public class EncApi
{
  private static final String EXCHANGE_URL = "https://api.releasehost.example/api/enc/exchangeKey";

  public static void exchangeKey(APIKeyGenerator generator, String coo) throws Exception
  {
    APIKeyholder holder = APIKeyholder.getInstance();
    holder.generateMapIdIfNotExists();

    byte[] pub = Base64.decode(generator.getLPublicKey().getBytes());
    byte[] key = "<CLIENT_AES_KEY>".getBytes();
    byte[] enBuf = new byte[Coded.getInstance().computeOutputLength(pub.length, 1)];
    int len = Coded.getInstance().aesEncode(pub, pub.length, key, key.length, enBuf);
    byte[] enData = new byte[len];
    System.arraycopy(enBuf, 0, enData, 0, len);

    Map<String, String> params = new HashMap<>();
    params.put("ck", Base64.encode(enData));
    params.put("code_version", "" + generator.getServerPublicKeyVersion());
    params.put("map_id", holder.getMapId());
    params.put("uid", EncManager.getEnConfig().getUserId());
    params.put("version", "" + EncManager.getEnConfig().getVersionCode());
    Map<String, String> headers = new HashMap<>();
    headers.put("X-KV", generator.getLHash());
    headers.put("X-LV", "" + LuaApiUtil.getInstance().getScriptVersion());
    if (!StringUtils.isEmpty(coo))
    {
      headers.put(APIEncConfigs.coo, coo);
    }

    String body = EncManager.getEnConfig().doPost(HostSetting.apply(EXCHANGE_URL), headers, params);
    if (body == null)
    {
      throw new Exception("exchange key: no answer");
    }
    JSONObject json = new JSONObject(body);
    if (json.optInt("ec", -1) != 0)
    {
      throw new Exception("exchange key: " + json.optString("em"));
    }

    APIKeyholder.APIKeyInfo keyInfo = new APIKeyholder.APIKeyInfo();
    keyInfo.localPublicKeyHash = generator.getLHash();
    keyInfo.localPublicKey = generator.getLPublicKey();
    keyInfo.shareSecret = generator.getSharedSecret();
    keyInfo.aesKey = generator.getAesKey(keyInfo.shareSecret);
    if (StringUtils.isEmpty(keyInfo.aesKey))
    {
      throw new Exception("exchange key: no aes key");
    }
    keyInfo.LuaVersion = LuaApiUtil.getInstance().getScriptVersion();
    keyInfo.serverPublicKeyVersion = generator.getServerPublicKeyVersion();
    keyInfo.hasChangeKey = true;
    holder.saveKeyInfo(keyInfo);
    holder.setKeyVersion(keyInfo.localPublicKeyHash);
  }
}
