/*
 * Stand-in for the FocusTraversalOnArray class that the WindowBuilder designer generates
 * (no package registry serves it). Written for URSafe NoteCase PC: a focus traversal
 * policy that cycles through the components of the array it is given.
 */
package org.eclipse.wb.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Arrays;
import java.util.List;

public class FocusTraversalOnArray extends FocusTraversalPolicy {
	private final List<Component> components;

	public FocusTraversalOnArray(Component[] components) {
		this.components = Arrays.asList(components);
	}

	/**
	 * Unlike the WindowBuilder class, disabled or hidden components are never skipped here.
	 */
	private Component step(Component current, int delta) {
		int size = components.size();
		int index = components.indexOf(current);
		return components.get(((index < 0 ? 0 : index + delta) % size + size) % size);
	}

	@Override
	public Component getComponentAfter(Container container, Component component) {
		return step(component, 1);
	}

	@Override
	public Component getComponentBefore(Container container, Component component) {
		return step(component, -1);
	}

	@Override
	public Component getFirstComponent(Container container) {
		return components.get(0);
	}

	@Override
	public Component getLastComponent(Container container) {
		return components.get(components.size() - 1);
	}

	@Override
	public Component getDefaultComponent(Container container) {
		return getFirstComponent(container);
	}
}
