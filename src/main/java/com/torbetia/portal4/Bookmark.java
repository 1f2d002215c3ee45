package com.torbetia.portal4;

/**
 * A bookmark held as a markup string.
 *
 */
public class Bookmark
{
	/**
	 * Only types "a" and "f" produce markup; any other type gives an empty string. For example,
	 * "a", "x<y", "p" gives <a href="p" >x&lt;y</a>.
	 */
	public Bookmark(String type, String text, String href)
	{
		if(type.equals("a") || type.equals("f"))
		{
			String toAdd = "";
			if(type.equals("a"))
			{
				toAdd = "href=\"" + escapeMarkup(href) + "\" ";
			}
			m_sBookmarkString = "<" + type + " " + toAdd + ">" + escapeMarkup(text) + "</" + type + ">";
		}
		else
		{
			m_sBookmarkString = "";
		}
	}

	public Bookmark(String markup)
	{
		m_sBookmarkString = markup;
	}

	public String getType()
	{
		// The type is the text between '<' and the first space. The constructor always puts a
		// space after the type; the empty markup of any other type has no type.
		int iSpace = m_sBookmarkString.indexOf(" ");
		return (iSpace == -1) ? "" : m_sBookmarkString.substring(1, iSpace);
	}

	public String getTitle()
	{
		int begIdx = (m_sBookmarkString.indexOf(">") + 1);
		int endIdx = m_sBookmarkString.substring(begIdx).indexOf("<") + begIdx;
		// The empty markup of any other type has no title.
		if(endIdx < begIdx)
		{
			return "";
		}
		return unescapeMarkup(m_sBookmarkString.substring(begIdx,endIdx).trim());
	}

	public String getHref()
	{
		String retval = null;

		if(getType().equals("a"))
		{
			int begIdx = (m_sBookmarkString.indexOf("href=\"") + 6);
			int endIdx = m_sBookmarkString.substring(begIdx).indexOf("\"") + begIdx;
			retval = unescapeMarkup(m_sBookmarkString.substring(begIdx, endIdx));
		}

		return retval;
	}

	private static String escapeMarkup(String s)
	{
		if(s == null)
		{
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String unescapeMarkup(String s)
	{
		if(s == null)
		{
			return s;
		}
		// &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
		return s.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
	}

	public String asMarkup()
	{
		return m_sBookmarkString;
	}

	public String m_sBookmarkString = null;
}
