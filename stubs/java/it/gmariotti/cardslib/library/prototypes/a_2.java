// Stand-in for the card library's card with a list: w() builds the header a(), runs b() and takes the rows of c();
// each row is inflated from d() and filled by a(row, view).
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	public List<c_2> rows;

	public a_2(Context context) {
		super(context);
	}

	public void w() {
		header = a();
		b();
		rows = c();
	}

	// A card option that the callers switch off; this stand-in has no such option.
	protected void a(boolean option) {
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract View a(c_2 row, View view);

	public abstract int d();

	public interface c_2 {
	}

	public interface d_2 {
		void a(c_2 row);
	}

	public static class a_3 implements c_2 {
		public d_2 listener;

		public a_3(b_2 card) {
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}
}
