/*
 * Lazily created configuration shared across the process that holds which server type to connect
 * to, defaulting to LIVE. Type is a source-retained int annotation that marks setType and getType
 * values as LIVE or HANI.
 */
package com.talvetra.molive.impb;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PbConfig {

  private static PbConfig config;

  /**
   * 连接的服务器类型
   */
  public int type;

  public static PbConfig obtain() {
    if (config == null) {
      config = new PbConfig();
      config.setType(Type.LIVE);
    }
    return config;
  }

  public void setType(@Type int type) {
    this.type = type;
  }

  public @PbConfig.Type
  int getType() {
    return this.type;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Type {
    int LIVE = 0x01;
    int HANI = 0x02;
  }
}
