/*
 * Holds one cloud phrase with its weight, which scale maps to 0..1; getSize and getHTMLBody derive
 * display values.
 */
package com.torbetia.webapps.utils.querysummary.cloud;

public class QSIdeasDroplet {

	private String words;

	private double weight;

	public QSIdeasDroplet(String words, double weight) {
		this.words = words;
		this.weight = weight;
	}
	
	public String getSize() {
		try {
			// weight 0.5 gives ceil(2.5)-1 = 2, "medium"; weight 0 gives -1, caught below.
			return QSIdeasCloud.sizes[(int) Math.ceil(weight * QSIdeasCloud.sizes.length) - 1];
		} catch (ArrayIndexOutOfBoundsException e) {
			return QSIdeasCloud.sizes[0];
		}
	}

	public String getWords() {
		return words;
	}
	
	public String getHTMLBody(){
		// Ampersands go first so the entities added next are not escaped again.
		String result = words.replaceAll("&", "&amp;");
		result = result.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		result = result.replaceAll(" ", "&nbsp;");
		return result;
	}

	public void scale(double smallestWeight, double biggestWeight) {
		double norm = weight - smallestWeight;
		try {
			// floating-point division does not throw, so handle an empty range explicitly
			if (biggestWeight == smallestWeight) {
				// Equal weights all land on the middle size.
				weight = 0.5;
			} else {
				weight = norm / (biggestWeight - smallestWeight);
			}
		} catch (ArithmeticException e) {
			weight = 0.5;
		}
	}
}
