/*
 * Adds no members: a serializable type name for LitClassOptionData entries.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class LitClassType extends LitClassOptionData implements Serializable {
}
