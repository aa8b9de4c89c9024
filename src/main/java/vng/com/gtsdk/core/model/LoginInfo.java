/*
 * Plain holder for a login option's display values (icon, colors, title), adapter name and type,
 * plus two sets of integer constants.
 */
package vng.com.gtsdk.core.model;

public class LoginInfo {
    public int icon;
    public int backgroundColor;
    public int textColor;
    public String title;
    public String adapter;
    public int intType;
    public String type;
    public String name;

    /**
     * These final inner classes hold only static constants, so they are read as
     * LoginInfo.LoginType.Google without any instance.
     */
    public final class LoginType {
        public static final int Unknown = 0;
        public static final int Facebook = 1;
        public static final int Zalo = 2;
        public static final int Google = 3;
        public static final int ZingID = 4;
        public static final int Guest = 5;
        public static final int Line = 6;
        public static final int Apple = 7;
        public static final int Email = 8;
    }

    public final class LoginStatus {
        public static final int Success = 0;
        public static final int Cancel = 1;
        public static final int Error = 2;
    }

    /**
     * Argument order differs from field order: type code, type, name, icon, title, background
     * color, adapter, then text color.
     */
    public LoginInfo(int intType, String type, String name, int icon, String title, int backgroundColor, String adapter, int textColor) {
        this.intType = intType;
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.title = title;
        this.backgroundColor = backgroundColor;
        this.adapter = adapter;
        this.textColor = textColor;
    }
}
