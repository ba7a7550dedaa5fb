/*
 * CommonRes response that carries one LibRecipeMaterial; the material is null until setMaterial is
 * called and is returned by the same reference that was stored.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

public class LibRecipeMaterialRes extends CommonRes {

    private LibRecipeMaterial material;

    public LibRecipeMaterial getMaterial() {
        return material;
    }

    public void setMaterial(LibRecipeMaterial material) {
        this.material = material;
    }
}
