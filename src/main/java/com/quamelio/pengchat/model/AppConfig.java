/*
 * Public, mutable configuration fields for servers, paas account details and SMS text, which
 * callers set and read directly.
 */
package com.quamelio.pengchat.model;

public class AppConfig {

    public String contextPath = "";

    public String paasServer = "";

    public String imageServer = "";

    public String staticServer = "";

    public int paasId = 0;

    public String passAccount = "";

    public String paasPassword = "";

    public String paasSecret = "";

    public String smsContent = "";
}
