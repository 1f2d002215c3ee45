package com.torbetia.portlet.resultpages;

/**
 *	Base Batched Result Pages
 */
public abstract class BaseBatchedResultPages implements BatchedResultPages
{
	/**
	 * Six results per page unless a positive batch size is set.
	 */
	public static final int DEFAULT_BATCH_SIZE = 6;

	protected ResultPage[] _resultPages = new ResultPage[0];
	protected int _batchSize = DEFAULT_BATCH_SIZE;
	protected int _currentPageIndex = 0;
	protected int _totalHits = 0;
	protected String _title;

	/**
	 * Move to the next <code>ResultPage</code>
	 */
	 public void moveToNextPage()
	{
		// Wraps from the last page to the first. Example: with 3 pages, index 2 moves to 0.
		_currentPageIndex++;
		if (_currentPageIndex == getTotalNumberOfPages()) _currentPageIndex = 0;
	}


	/**
	 * Move to the previous <code>ResultPage</code>
	 */
	public void moveToPreviousPage()
	{
		_currentPageIndex--;
		// Wraps from the first page to the last.
		if (_currentPageIndex < 0) _currentPageIndex = getTotalNumberOfPages() - 1;
	}


	/**
	 * Move to the specified <code>ResultPage</code>
	 *
	 * @param pageNumber  page to move to (zero based)
	 */
	public void moveToPage(int pageNumber)
	{
		// Negative numbers are ignored. Numbers past the end wrap by modulo, so 7 with 3 pages
		// gives 1. This needs at least one page, or the modulo divides by zero.
		if (pageNumber > -1)
		{
			if (pageNumber >= getTotalNumberOfPages()) pageNumber = pageNumber % getTotalNumberOfPages();
			_currentPageIndex = pageNumber;
		}
	}

	/**
	 * Returns the current page index
	 *
	 * @return  the current page index (zero based)
	 */
	public int getCurrentPageIndex()
	{
		return _currentPageIndex;
	}

	/**
	 * Returns the starting result number in the current <code>ResultPage</code>
	 *
	 * @return  the one based number of the first result on the current page
	 */
	public int getCurrentBatchStart()
	{
		// One-based result number. Example: index 2 with batch 6 gives 13.
		return _currentPageIndex * _batchSize + 1;
	}


	/**
	 * Returns the last result number in the current <code>ResultPage</code>
	 *
	 * @return  the number of the last result on the current page, capped at the total hits
	 */
	public int getCurrentBatchEnd()
	{
		// Example: index 2, batch 6 and 15 hits gives 18, which is capped to 15.
		int batchEnd = (_currentPageIndex + 1) * _batchSize;
		return (batchEnd > _totalHits) ? _totalHits : batchEnd;
	}

	/**
	 * Returns the total number of <code>ResultPage</code>s
	 *
	 * @return  the current total number of pages
	 */
	 public int getTotalNumberOfPages()
	{
		return _resultPages.length;
	}

	/**
	 * Set the maximum number of results on a single <code>ResultPage</code>
	 *
	 * @param batchSize new batch size
	 */
	public void setBatchSize(int batchSize)
	{
		// Zero or negative sizes are ignored, which keeps the division in calculateNumBatches
		// valid.
		if (batchSize > 0) _batchSize = batchSize;
	}


	/**
	 * Get the maximum number of results on a single <code>ResultPage</code>
	 *
	 * @return batch size
	 */
	public int getBatchSize()
	{
		return _batchSize;
	}


	public int getTotalHits()
	{
		return _totalHits;
	}


	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	/**
	 * Calculate number of result pages from the total hits and the batch size
	 *
	 * @return  number of <code>ResultPage</code>s, at least one
	 */
	protected int calculateNumBatches()
	{
		int batches;
		// There is always at least one page, even with zero hits, so page 0 can hold an empty or
		// error result. Otherwise this rounds up: 15 hits at batch 6 gives 2 + 1 = 3 pages.
		if (_totalHits <= _batchSize)
		{
			batches = 1;
		}
		else
		{
			batches = _totalHits / _batchSize +
					   ((_totalHits % _batchSize > 0) ? 1 : 0);
		}
		return batches;
	}


	/**
	 * Initialise <code>ResultPage</code> array based on given number of results.
	 * <code>ResultPage</code>s are not initially created unless required by the implementing sub class.
	 *
	 * @param resultsSize number of results to prepare the array to hold
	 */
	protected void initialiseResultPageArray(int resultsSize)
	{
		// Resets to the first page, because the old index may lie past the end of the new array.
		_currentPageIndex = 0;
		_totalHits = resultsSize;
		_resultPages = new ResultPage[calculateNumBatches()];
	}
}
