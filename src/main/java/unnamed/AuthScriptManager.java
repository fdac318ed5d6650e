package unnamed;

import com.talvetra.molive.impb.util.LuaImjUtils;
import com.talvetra.momo.util.jni.Base64;

/**
 * Key script of the v2 login: the server key and version come from the same script state as v3
 * (LuaImjUtils).
 */
public class AuthScriptManager {

    private static final AuthScriptManager instance = new AuthScriptManager();

    public static AuthScriptManager getInstance() {
        return instance;
    }

    public void init() {
        LuaImjUtils.getInstance().init();
    }

    public String getPublicKey() {
        try {
            return Base64.encode(LuaImjUtils.getInstance().getServerPk());
        } catch (Exception e) {
            return "";
        }
    }

    public String computeSecret(String secret, String salt) {
        return HashUtils.hash(secret + salt);
    }

    public int getScriptVersion() {
        return LuaImjUtils.getInstance().getScriptVersion();
    }
}
