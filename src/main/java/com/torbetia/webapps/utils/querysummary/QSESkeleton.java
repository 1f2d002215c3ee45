/*
 * Holds one value and one list of document IDs per cluster, taken from QSE elements, where each
 * document ID is kept only by the first element that lists it, so clusters never share documents.
 * removeElementsByIDCount copies the entries with enough IDs into a new skeleton, keeping their
 * order, and out-of-range reads return an empty array or null.
 */
package com.torbetia.webapps.utils.querysummary;

public class QSESkeleton {

	private String[][] sIDs;
	private String[] sValue;
    
	private QSESkeleton(){
		
	}
	
	protected QSESkeleton(QSE[] sources){

		sIDs = new String[sources.length][];
		sValue = new String[sources.length];
		
		/* Match each cluster with a matching document */
		String[] uniqueNumbers = QSE.getAllIDs(sources);
		
		// Earlier sources claim shared IDs first: sources A{1,2} and B{2,3} give A {1,2} and B
		// {3}.
		for(int i = 0; i < sources.length; i++){

			/* Match Numbers with the Cluster */
		    setIDs(i, QSE.matchIDs(sources[i].getIDs(), uniqueNumbers));
		
		    /* Remove the tested indexes */
		    uniqueNumbers = QSE.removeIDs(uniqueNumbers, getIDs(i));
		    
		    setValue(i, sources[i].getValue());
		}
	}

	public QSESkeleton removeElementsByIDCount(int ids){
		return removeElementsByIDCount(this, ids);
	}
	
	/**
	 * Counts the kept entries to size the arrays, then copies them; j advances only on a kept
	 * entry, so the loop ends after goodCount matches.
	 */
	public static QSESkeleton removeElementsByIDCount(QSESkeleton skel, int ids){
		
		int goodCount = 0;
		for(int i = 0; i < skel.size(); i++){
			if(skel.getIDs(i).length >= ids){
				goodCount++;
			}
		}
		
		QSESkeleton newSkel = new QSESkeleton();
		newSkel.sIDs = new String[goodCount][];
		newSkel.sValue = new String[goodCount];
		
        int j = 0, i = 0;
		while(j < goodCount){
			if(skel.getIDs(i).length >= ids){
				newSkel.setIDs(j, skel.getIDs(i));
				newSkel.setValue(j, skel.getValue(i));
				j++;
			}
			i++;
		}
		return newSkel;
	}
	
	public String[] getIDs(int index){
		if(0 <= index && index < sIDs.length){
			return sIDs[index];
		}
		return new String[]{};
	}
	
	public String getValue(int index){
		if(0 <= index && index < sValue.length){
			return sValue[index];
		}
		return null;
	}

	public int size(){
		return sValue.length;
	}
	
	/**
	 * A null or empty string stores an empty array, so size checks on an emptied cluster see zero
	 * IDs.
	 */
	private void setIDs(int index, String ids){
		if(0 <= index && index < sIDs.length){
			if(ids != null && ids != ""){
				sIDs[index] = ids.split(",");
			}else{
			    sIDs[index] = new String[]{};
			}
		}
	}

	private void setIDs(int index, String[] ids){
		if(0 <= index && index < sIDs.length){
			sIDs[index] = ids;
		}
	}
	
	private void setValue(int index, String value){
		if(0 <= index && index < sValue.length){
			sValue[index] = value;
		}
	}
}
