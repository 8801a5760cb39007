/*
 * Holds one temperature value, decoded to one decimal place by IrEarRawDataParser. Records compare
 * so that higher temperatures sort first.
 */
package com.norvefen.tools.thermo;

public class IrEarRecord implements Comparable<IrEarRecord>{
	
	private float fThermo;	//2 byte
	
	
	@Override
	public int compareTo(IrEarRecord another) {
		if(another!=null)
		{
			return (int)(another.getThermo()*100 - this.getThermo()*100) ;
		}
		else
		{
			return 1;
		}
	}
	
	public float getThermo() {
		return fThermo;
	}

	public void setThermo(float thermo) {
		this.fThermo = thermo;
	}

}
