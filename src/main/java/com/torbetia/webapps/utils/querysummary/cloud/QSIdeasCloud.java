/*
 * Builds a word cloud from the first numDroplets query-summary elements, or all of them if there
 * are fewer. Each element becomes a droplet whose raw weight is the geometric mean of its getPDocs
 * and getPOccs values. All weights are then rescaled into 0..1 between the smallest and largest
 * seen. sort and interleave reorder the shared droplets list afterwards, and getDroplets returns
 * that live list.
 */
package com.torbetia.webapps.utils.querysummary.cloud;

import com.torbetia.webapps.utils.querysummary.QSE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class QSIdeasCloud {

	public static final String[] sizes = { "verysmall", "small", "medium",
			"large", "verylarge" };

	private ArrayList droplets = new ArrayList();

	private String concept = null;

	public QSIdeasCloud(QSE[] elements, int numDroplets) {
		double biggestWeight = 0.0;
		double smallestWeight = Double.MAX_VALUE;
		int numDroplet = numDroplets < elements.length ? numDroplets
				: elements.length;
		for (int i = 0; i < numDroplet; i++) {
			String words = elements[i].getValue();
			// Geometric mean, e.g. 4 and 9 give 6.
			double weight = Math.sqrt(elements[i].getPDocs()
					* elements[i].getPOccs());
			if (weight > biggestWeight) {
				biggestWeight = weight;
			}
			if (weight < smallestWeight) {
				smallestWeight = weight;
			}
			droplets.add(new QSIdeasDroplet(words, weight));
		}
		// With no elements the list is empty, so the unchanged MAX_VALUE bound is never used.
		scaleDroplets(smallestWeight, biggestWeight);
	}

	public void scaleDroplets(double smallestWeight, double biggestWeight) {
		Iterator it = droplets.iterator();
		while (it.hasNext()) {
			QSIdeasDroplet droplet = (QSIdeasDroplet) it.next();
			droplet.scale(smallestWeight, biggestWeight);
		}
	}

	public void sort() {
		// sort alphabetically, ignoring case
		Collections.sort(droplets, new Comparator() {

			public int compare(Object first, Object second) {
				QSIdeasDroplet d1 = (QSIdeasDroplet) first;
				QSIdeasDroplet d2 = (QSIdeasDroplet) second;
				return d1.getWords().compareToIgnoreCase(d2.getWords());
			}
		});
	}

	/**
	 * Takes every interleaveFactor-th droplet from offset 0, then from 1, and so on: factor 2
	 * turns [a,b,c,d,e] into [a,c,e,b,d]. A factor of zero or less leaves the list empty.
	 */
	public void interleave(int interleaveFactor) {
		ArrayList newDroplets = new ArrayList();
		int size = droplets.size();
		for (int i = 0; i < interleaveFactor; i++) {
			int k = i;
			try {
				while (k < size) {
					newDroplets.add(droplets.get(k));
					k += interleaveFactor;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
		droplets = newDroplets;
	}

	public ArrayList getDroplets() {
		return droplets;
	}

	public void setConcept(String concept) {
		this.concept = concept;
	}

	public String getConcept() {
		return concept;
	}
}
