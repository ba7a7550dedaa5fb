/*
 * An empty BaseObject subclass that adds no fields or methods.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.base.BaseObject;

public class LibRecipeNutrientPlan extends BaseObject {
}
