// Stand-in for the card library's card view: shows the card's header, then one row per child; a tap on a row calls
// the child's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public b_2 getCard() {
		return card;
	}

	public void setCard(b_2 card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View headerView = inflater.inflate(card.header.layout, this, false);
		addView(headerView);
		card.header.a(headerView);
		final a_2 list = (a_2) card;
		for (final a_2.c_2 row : list.rows) {
			View rowView = list.a(row, inflater.inflate(list.d(), this, false));
			rowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					a_2.a_3 item = (a_2.a_3) row;
					if (item.listener != null) {
						item.listener.a(row);
					}
				}
			});
			addView(rowView);
		}
	}

	public void a(b_2 card) {
		setCard(card);
	}
}
