package com.jalderix.nitro.nitrodeviceinfo;

public final class R {
  private R() {}
}
