/*
 * Serializable record of one document's usage: open, page and print counters, a code, and the time
 * of the last change. Each setter stores its value and resets the date to now, so getDate reports
 * when any field was last set, or when the object was created. toString shows only the open
 * counter and the code, for example "open:3 code:abc".
 */
package com.draneren.javelin;

import java.io.Serializable;
import java.util.Date;

public class DocumentCounters implements Serializable {

    private static final long serialVersionUID = -4241444688838298816L;

    private int  m_nTest = 101;
    private int 	m_nPrintCounter = 0;
    private int 	m_nPageCounter = 0;
    private int 	m_nOpenCounter = 0;
    private String  m_sCode = "";
    private Date	m_date = new Date();
	
    @Override
    public String toString()
    {
	    return String.format("open:%d code:%s",
	    		getOpenCounter(),
	    		getCode()
	    	);
    }
    
	public String 	getCode()
    {
		return m_sCode;
    }
    public Date 	getDate()
    {
		return m_date;
    }
    public int 	getOpenCounter()
    {
		return m_nOpenCounter;
	}
    public int 	getPageCounter()
    {
		return m_nPageCounter;
	}
    public int 	getPrintCounter()
    {
		return m_nPrintCounter;
	}
    public int      getTest()
    {
	return m_nTest;
    }
    public void setCode(String code)
    {
		m_sCode = code;
		m_date = new Date();
    }
    public void setOpenCounter(int counter)
    {
		m_nOpenCounter = counter;
		m_date = new Date();
    }
    public void setPageCounter(int counter)
    {
		m_nPageCounter = counter;
		m_date = new Date();
    }
    public void setPrintCounter(int counter)
    {
		m_nPrintCounter = counter;
		m_date = new Date();
    }
}
