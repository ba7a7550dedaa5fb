package com.dw.btime.dto.community;

import java.io.Serializable;

/**
 * Common part of the user cards (article, post, post tag); the app reads none of its fields.
 */
public class UserBaseCard implements Serializable {
}
