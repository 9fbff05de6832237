// Stand-in for RxPermissions' com.tbruyelle.rxpermissions2.Permission (not served): one permission's
// answer (name, granted, shouldShowRequestPermissionRationale).
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    public Permission(String name, boolean granted) { this(name, granted, false); }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Permission)) return false;
        Permission p = (Permission) o;
        return name.equals(p.name) && granted == p.granted && shouldShowRequestPermissionRationale == p.shouldShowRequestPermissionRationale;
    }

    @Override
    public int hashCode() { return name.hashCode() * 4 + (granted ? 2 : 0) + (shouldShowRequestPermissionRationale ? 1 : 0); }

    @Override
    public String toString() { return "Permission{name=" + name + ", granted=" + granted + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + "}"; }
}
