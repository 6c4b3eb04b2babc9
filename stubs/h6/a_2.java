// Stand-in for the runtime-permission library's answer to one permission request.
package h6;

public class a_2 {
    public final String a;   // the permission
    public final boolean b;  // granted
    public final boolean c;  // denied, but a rationale may be shown, so it may be asked again; neither: denied for good

    public a_2(String permission, boolean granted, boolean mayAskAgain) {
        this.a = permission;
        this.b = granted;
        this.c = mayAskAgain;
    }
}
