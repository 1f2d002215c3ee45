/*
 * Defines the paging contract for a result set: it fills pages from a list, moves between pages by
 * zero-based index, and reports the current page, its result range, the page count, batch size,
 * title and total hits.
 */
package com.torbetia.portlet.resultpages;

import java.util.List;

public interface BatchedResultPages
{
	public void populatePages(List resultsList);

	public void moveToNextPage();


	public void moveToPreviousPage();


	public void moveToPage(int pageNumber);


	public ResultPage getCurrentPage();


	public int getCurrentBatchStart();


	public int getCurrentBatchEnd();


	public int getCurrentPageIndex();


	public int getTotalNumberOfPages();


	public void setBatchSize(int maxBatchSize);


	public int getBatchSize();


	public String getTitle();

	public int getTotalHits();
}
