package com.norvefen.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class WDecimal {
	
	/**
	 * @param d1
	 * <br><br>被除數
	 * @param d2
	 * <br><br>除數
	 * @param iRoundLength
	 * <br><br>小數第幾位
	 * @return
	 * <br><br>dMessage=除除後處理偏差的問題<br>
	 * <br>cause=double精度不夠, 除了就會有問題，ex 1.13/100*100 =1.1300000000000001
	 */
	public static double divide(double d1, double d2,int iRoundLength) { 
		BigDecimal B1 = BigDecimal.valueOf(d1);
		BigDecimal B2 = BigDecimal.valueOf(d2);
        // CEILING rounds toward positive infinity, so 1 / 3 with 2 places gives 0.34. A zero
        // divisor throws.
        return B1.divide(B2,iRoundLength,RoundingMode.CEILING).doubleValue(); 
    }
	
	private WDecimal(){}

}
