package com.torbetia.webapps.utils.querysummary;

import com.torbetia.aci.AciResponse;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;

/**
 * Holds one query summary element: its term, the pdocs, poccs, cluster and docs counts, and its
 * document IDs.
 */
public class QSE {

	/*
	 * (Q)uery(S)ummary(E)lement
	 *  Use to store query summary terms and document lists
	 *  We can always do more with matching, member checking
	 *  removing duplicates etc...
	 */

	private int nPDocs, nPOccs, nCluster, nDocs;
	private String sValue;
	private String[] sIDs;

	
	private QSE(){
		
	}
	
	private QSE(AciResponse response){
		setValue(response.getValue());
		setPDocs(StringUtils.atoi(response.getAttribute("pdocs"), 0));
		setPOccs(StringUtils.atoi(response.getAttribute("poccs"), 0));
		setCluster(StringUtils.atoi(response.getAttribute("cluster"), 0));
		setDocs(StringUtils.atoi(response.getAttribute("docs"), 0));
		setIDs(response.getAttribute("ids"));
	}

	/* ResultList wrapper */
	private static AciResponse initializeResultList(ResultList actionResults){
        // Without autn:qs metadata there is nothing to walk and generateElementArray returns an
        // empty array.
        AciResponse xmlTree = actionResults.getMetaDataField("autn:qs");
        if(xmlTree == null){
        	return xmlTree;
        }
        return xmlTree.findFirstOccurrence("autn:element");
	}

	public static QSE[] generateElementArray(ResultList actionResults){

		
		ArrayList aList = new ArrayList();
		AciResponse responseData = initializeResultList(actionResults);
		while(responseData != null){
			aList.add(new QSE(responseData));
			responseData = responseData.next();
		}
		return toQSEArray(aList);
	}
	
	public static QSE[] removeNegativeClusters(QSE[] QSEElements){
		ArrayList aList = toArrayList(QSEElements);
		// Walking backwards keeps remove(i) from shifting elements not yet visited.
		for(int i = aList.size() - 1; i >= 0; i--){
			if(((QSE)aList.get(i)).getCluster() < 0){
				aList.remove(i);
			}
		}
		return toQSEArray(aList);
	}
		
	/* Remove negative clusters and all terms that appear in too many of the documents */
	public static QSE[] removeNegativeClusters(QSE[] QSEElements, double percentIntersect, int docs){

		// The total counts distinct IDs across all elements, including those with negative
		// clusters removed below.
		int totalDocs = getAllIDs(QSEElements).length;

		/*
		 * Remove elements with intersections bigger then bigIntersection
		 * Ex : A document with 2 words b and c both occur in 50 documents
		 *      And there are 60 documents. If the max percent intersection is 0.66
		 *      Then we will remove both b and c from the document because 
		 *      their intersection is to such a vast percentage of 
		 *      the total number of documents
		 */
		double bigIntersection = totalDocs * percentIntersect;
		
		/*
		 * The limit is at most the total number of documents minus "docs"
		 */
		if(bigIntersection > totalDocs - docs)bigIntersection = totalDocs - docs;

		// With 60 distinct IDs, percentIntersect 0.66 and docs 25, the limit is min(39.6, 35) =
		// 35, so elements with more than 35 IDs go.
		ArrayList aList = toArrayList(removeNegativeClusters(QSEElements));
		for(int i = aList.size() - 1; i >= 0; i--){
			if(((QSE)aList.get(i)).getIDs().length > bigIntersection){
				aList.remove(i);
			}
		}
		return toQSEArray(aList);
	}
	
	/* 
	 * Return a skeleton holding, per cluster, its value and document IDs
	 */
	public static QSESkeleton generateDynamicClusters(QSE[] QSEElements){

		
		ArrayList clusters = new ArrayList();
		/* Get all unique IDs */
		String[] uniqueNumbers = getAllIDs(QSEElements);
		QSE cluster;
		
		/* Get first index */
		int index = bestTermIndex(QSEElements, uniqueNumbers);
		// Greedy selection: each pass takes the term covering the most unclaimed IDs, so no ID
		// lands in two clusters and the loop ends once no term covers any remaining ID.
		while(index >= 0){

			cluster = QSEElements[index];
			
			/* Match the IDs list with the unique list */
			cluster.setIDs(matchIDs(cluster.getIDs(), uniqueNumbers));

			clusters.add(cluster);
			
			/* Re-fill array with the remaining document IDs */
			uniqueNumbers = removeIDs(uniqueNumbers, cluster.getIDs());
			index = bestTermIndex(QSEElements, uniqueNumbers);
		}
		
		QSEElements = toQSEArray(clusters);
				
		// The skeleton repeats the matching in cluster order, which leaves these already disjoint
		// lists unchanged.
		return new QSESkeleton(QSEElements);
	}
	
	/* Return the elements of "ids" that are members of "master_ids"
	 * retained the same order */
	public static String matchIDs(String[] ids, String[] master_ids){
		
		// Order follows ids, duplicates in ids are kept, and no match gives an empty string.
		ArrayList masterList = toArrayList(master_ids);
		ArrayList matches = new ArrayList();

		/* Match & Add matching elements in correct order */
		for(int i = 0; i < ids.length; i++){
			if(masterList.contains(ids[i]))
				matches.add(ids[i]);
		}
		
		String newIDs = "";
		for(int i = 0; i < matches.size(); i++){
			if(i != 0)newIDs += ",";
			newIDs += (String)matches.get(i); 
		}
		return newIDs;
	}

	public static String[] removeIDs(String[] ids, String[] document_ids){
		ArrayList remainingIDs = toArrayList(ids);

		for(int i = 0; i < document_ids.length; i++){
			// Only one occurrence is removed per entry in document_ids.
			int j = remainingIDs.indexOf(document_ids[i]);
			if(j >= 0)remainingIDs.remove(j);
		}
		return toStringArray(remainingIDs);
	}

	
	/* Returns the index to the best term */
	private static int bestTermIndex(QSE[] QSEElements, String[] numbers){

		ArrayList arrayNumbers = toArrayList(numbers);
		int bestIndex = -1;
		int bestCluster = 0;
		
		for(int i = 0; i < QSEElements.length; i++){
			int numMatches = 0;
			String[] ids = QSEElements[i].getIDs();
			for(int j = 0; j < ids.length; j++){
				if(arrayNumbers.contains(ids[j]))
					numMatches++;
			}
			
			// The strict comparison keeps the earliest element on ties, and a start of 0 means a
			// term covering no remaining ID is never chosen.
			if(numMatches > bestCluster){
				bestIndex = i;
				bestCluster = numMatches;
			}
		}
		return bestIndex;
	}
	
	
	/* Get all the unique Document IDs */
	public static String[] getAllIDs(QSE[] QSEElements){
		
		ArrayList aList = new ArrayList();
		for(int i = 0; i < QSEElements.length; i++){
			String[] ids = QSEElements[i].getIDs();
			for(int j = 0; j < ids.length; j++){
				// IDs keep the order in which they are first seen.
				if(!aList.contains(ids[j])){
					aList.add(ids[j]);
				}
			}
		}
		return toStringArray(aList);
	}
	
	/* QSE removal */
	public static QSE[] removeElementsByIDCount(QSE[] QSEElements, int intersections){

		ArrayList aList = new ArrayList();
		for(int i = 0; i < QSEElements.length; i++){
			/* Keep the QSE if it occurs at least "intersections" times */
			if(QSEElements[i].getIDs().length >= intersections){
				aList.add(QSEElements[i]);
			}
		}
		return QSE.toQSEArray(aList);
	}
	
	/* QSE removal */	
	public static QSE[] removeElementsByValue(QSE[] QSEElements, String value){
		ArrayList aList = new ArrayList();
		for(int i = 0; i < QSEElements.length; i++){
			/* Keep the QSE if its value differs from "value" */
			if(!stringsEqual(value, QSEElements[i].getValue())){
				aList.add(QSEElements[i]);
			}
		}
		return QSE.toQSEArray(aList);
	}

	private static boolean stringsEqual(String s1, String s2){
		// Values compare ignoring case; null equals only null.
		if(s1 == null)return s2 == null;
		if(s2 == null)return false;
		return s1.equalsIgnoreCase(s2);
	}	
	
	public static ArrayList toArrayList(Object[] arrayLst){
		ArrayList aList = new ArrayList(arrayLst.length);
		for(int i = 0; i < arrayLst.length; i++){
			aList.add(arrayLst[i]);
		}
		return aList;
	}
	
	public static QSE[] toQSEArray(ArrayList aList){
		QSE[] temp = new QSE[aList.size()];
		aList.toArray(temp);
		return temp;
	}
	
	public static String[] toStringArray(ArrayList aList){
		String[] temp = new String[aList.size()];
		aList.toArray(temp);
		return temp;
	}
	
	/* ZE GETTOORS */
	public int getPDocs(){
		return nPDocs;
	}
	
	public int getPOccs(){
		return nPOccs;
	}
	
	public int getCluster(){
		return nCluster;
	}

	public int getDocs(){
		return nDocs;
	}
	
	public String[] getIDs(){
		return sIDs;
	}
	
	public String getValue(){
		return sValue;
	}
	
	/* BEHOLD THE SETTOR */
	private void setPDocs(int pdocs){
		nPDocs = pdocs;
	}
	
	private void setPOccs(int pocc){
		nPOccs = pocc;
	}
	
	private void setCluster(int cluster){
		nCluster = cluster;
	}
	
	private void setDocs(int docs){
		nDocs = docs;
	}
	
	private void setIDs(String ids){
		// String.split drops trailing empty strings, and an empty string yields a one-element
		// array holding an empty string.
		sIDs = ids.split(",");
	}
	
	private void setIDs(String[] ids){
		sIDs = ids;
	}
	
	private void setValue(String sValue){
		this.sValue = sValue;
	}
}
