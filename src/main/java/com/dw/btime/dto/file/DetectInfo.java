/*
 * Serializable holder for face detection results, wrapping a single Faces object.
 */
package com.dw.btime.dto.file;

import java.io.Serializable;

public class DetectInfo  implements Serializable {
	private Faces faces;

	public Faces getFaces() {
		return faces;
	}

	public void setFaces(Faces faces) {
		this.faces = faces;
	}
}
