// Stand-in for the obfuscated entry to Fresco's controller builders: hands on to the real Fresco.
package com.facebook.drawee.a.a;

import com.facebook.drawee.backends.pipeline.Fresco;

public final class a_2 {
	public static final a_2 a = new a_2();

	public c_2 b() {
		return new c_2(Fresco.newDraweeControllerBuilder());
	}
}
