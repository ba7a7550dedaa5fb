/*
 * View type constants: 0 for a thumbnail cell and 1 for the add cell, as matched by DragHolder's
 * tap handler.
 */
package com.dw.babytime.views.drag;

public interface IType {
    int TYPE_SRC            = 0;
    int TYPE_ADD            = 1;
}
