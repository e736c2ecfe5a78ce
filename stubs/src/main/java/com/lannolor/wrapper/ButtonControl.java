/*
 * Stand-in for the operator portal and premium-SMS billing service: one text box of a portal page.
 * The local pages carry text only, so there is never an image or a link.
 */
package com.lannolor.wrapper;

import java.io.Serializable;

public class ButtonControl implements Serializable {
	private String _text;

	public ButtonControl(String text) {
		_text = text;
	}

	public String getText() {
		return _text;
	}

	public String getImgBase64() {
		return null;
	}

	public String getUrl() {
		return null;
	}
}
