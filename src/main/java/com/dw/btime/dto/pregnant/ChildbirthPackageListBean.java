/*
 * Serializable holder for a list of ChildbirthPackage. Java serialization writes the list along
 * with the bean, so every non-null element must be serializable too.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;
import java.util.List;

public class ChildbirthPackageListBean implements Serializable {
    private List<ChildbirthPackage> packages;

    public List<ChildbirthPackage> getPackages() {
        return packages;
    }

    public void setPackages(List<ChildbirthPackage> packages) {
        this.packages = packages;
    }
}
