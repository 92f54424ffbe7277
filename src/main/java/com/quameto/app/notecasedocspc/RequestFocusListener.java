package com.quameto.app.notecasedocspc;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Dá o foco ao componente quando ele aparece (campo de senha dentro de um JOptionPane).
 */
public class RequestFocusListener implements AncestorListener {

	@Override
	public void ancestorAdded(AncestorEvent e) {
		// Focus is requested once the component joins a shown hierarchy. The listener then removes
		// itself so later moves do not grab focus again.
		JComponent component = e.getComponent();
		component.requestFocusInWindow();
		component.removeAncestorListener(this);
	}

	@Override
	public void ancestorMoved(AncestorEvent e) {
	}

	@Override
	public void ancestorRemoved(AncestorEvent e) {
	}
}
