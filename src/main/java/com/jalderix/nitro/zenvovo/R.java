package com.jalderix.nitro.zenvovo;

public final class R {
  private R() {}
}
