// Plain stand-in for the Epicentric portal server's class of this name: just enough for the APSL adapters to run.
package com.epicentric.servlets;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/** The portal's view of a page response, writing to the writer it was given. */
public class FilteredHttpServletResponse extends HttpServletResponseWrapper {
    private final PrintWriter writer;

    public FilteredHttpServletResponse(HttpServletResponse response, PrintWriter writer) {
        super(response);
        this.writer = writer;
    }

    public PrintWriter getWriter() {
        return writer;
    }
}
