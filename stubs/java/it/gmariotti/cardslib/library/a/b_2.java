// Stand-in for the card library's card (not served by a registry here): the context and the header.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	protected Context v;
	public i header;

	public b_2(Context context) {
		v = context;
	}
}
