/*
 * Response extending CommonRes with a list of self button groups.
 */
package com.dw.btime.dto.commons;

import java.util.List;

public class SelfButtonGroupRes extends CommonRes{
    /**
     * This field has no access modifier, so classes in the same package can read and write it
     * directly, not only through the getter and setter.
     */
    List<SelfButtonGroupDTO> groupDTOS;

    public List<SelfButtonGroupDTO> getGroupDTOS() {
        return groupDTOS;
    }

    public void setGroupDTOS(List<SelfButtonGroupDTO> groupDTOS) {
        this.groupDTOS = groupDTOS;
    }
}
