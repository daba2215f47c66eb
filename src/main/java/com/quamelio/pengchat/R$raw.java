package com.quamelio.pengchat;

/**
 * Each ID packs package 0x7f, type 0x07 and a 16-bit entry index, so dtmf0=0x7f070000 is entry 0
 * and ring=0x7f07000f is entry 15.
 */
public final class R$raw {
    public static final int dtmf0=0x7f070000;
    public static final int dtmf1=0x7f070001;
    public static final int dtmf11=0x7f070002;
    public static final int dtmf12=0x7f070003;
    public static final int dtmf2=0x7f070004;
    public static final int dtmf3=0x7f070005;
    public static final int dtmf4=0x7f070006;
    public static final int dtmf5=0x7f070007;
    public static final int dtmf6=0x7f070008;
    public static final int dtmf7=0x7f070009;
    public static final int dtmf8=0x7f07000a;
    public static final int dtmf9=0x7f07000b;
    public static final int noresponse=0x7f07000c;
    public static final int pengchat=0x7f07000d;
    public static final int reject=0x7f07000e;
    public static final int ring=0x7f07000f;
  }
