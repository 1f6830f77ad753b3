/*
 * Declares fields at every access level, static and instance, eight non-final and two final, as
 * the class that ClassManager.main checks.
 */
package com.valvalio.mobile.util;

class TestClass {
    
    private String str1="111111";
    protected String str2="222222";
    String str3="333333";
    public String str4="444444";
    
    private static String str5="111111";
    protected static String str6="666666";
    static String str7="777777";
    public static String str8="888888";
    
    private final static String str9="999999";
    private final String str0="000000";
}
