/*
 * Checked exception with an optional message and no added fields.
 */
package com.dw.babytime.engine;

public class TokenException extends Exception {

    private static final long serialVersionUID = 1234L;

    public TokenException(){
        super();
    }
    public TokenException(String message){
        super(message);
    }

}
