package com.bratero.shop.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart: its lines and the count of items they hold.
 */
public class FZCart {

	private List<FZCartLine> lines = new ArrayList<FZCartLine>();

	/**
	 * @param merge when true, a line of the same model archive and size adds its quantity to
	 *            the line already in the cart instead of a new line
	 */
	public void addCartLine(FZCartLine line, boolean merge) {
		if (merge) {
			for (FZCartLine l : lines) {
				if (l.getArchivePathFile() != null && l.getArchivePathFile().equals(line.getArchivePathFile()) && l.getSize() == line.getSize()) {
					l.setQuantity(l.getQuantity() + line.getQuantity());
					return;
				}
			}
		}
		lines.add(line);
	}

	public List<FZCartLine> getLines() {
		return lines;
	}

	public boolean isEmpty() {
		return lines.isEmpty();
	}

	/**
	 * number of items: the quantities of all lines
	 */
	public int getItemCount() {
		int count = 0;
		for (FZCartLine line : lines) {
			count += line.getQuantity();
		}
		return count;
	}
}
