/*
 * Estimates body-composition figures from weight in kilograms, height in centimetres, waist, age,
 * a sex flag and a resistance reading. getBMI is shared by the other methods, getBodyFat feeds
 * getMoisture, and the result of getBasalMetabolism is meant to be passed to getCalorie. A sex
 * value of 1 selects one coefficient set; any other value selects the other set.
 */
package com.android.egeanbindapp.tool;

public class WeightTools {
	public static double getBMI(double weight,double height) {
		// The 0.01 factors convert centimetres to metres; for example, 70 kg and 170 cm give 70 /
		// 2.89 ≈ 24.22. A height of 0 yields Infinity or NaN.
		return weight/(height*height*0.01*0.01);
	}
	public static double getBodyFat(double height,double waist,int age,int sex,double weight,double target_resistance) {
		double Fat = 0;
		double bmi=getBMI(weight, height);
		double fat_constant=0;
		double formulas=0;
		// Anyone under 18 gets 0 without any formula being applied.
		if(age<18) {
			Fat=0;
		}else {
			if(sex==1) {
				// A resistance of 860 or more uses the fixed correction 1.96 and skips the BMI
				// bands.
				if(target_resistance>=860){
					formulas=1.96;
				}else{
					if(bmi<18) {
						if(target_resistance<550)
							fat_constant=1.5;
						else if(target_resistance>=550&&target_resistance<600)
							fat_constant=2;
						else if(target_resistance>=600&&target_resistance<860)
							fat_constant=2.3;
					}else if(bmi<25&&bmi>=18) {
						if(target_resistance<430)
							fat_constant=1.5;
						else if(target_resistance>=430&&target_resistance<580)
							fat_constant=2;
						else if(target_resistance>=580&&target_resistance<860)
							fat_constant=2.3;
					}else if(bmi>=25) {
						if(target_resistance<400)
							fat_constant=1.5;
						else if(target_resistance>=400&&target_resistance<500)
							fat_constant=2;
						else if(target_resistance>=500&&target_resistance<860)
							fat_constant=2.3;
					}
					// For example, with sex 1, BMI 22 and resistance 450, the 430–580 band gives a
					// constant of 2, so 450 / 500 * 2 - 2 = -0.2. If BMI is NaN, no band matches,
					// the constant stays 0 and the correction is -2.
					formulas=target_resistance/500*fat_constant-2;
				}//Fat[min] = [-21.954 + 0.375*缊 + 0.422*B - 0.004937*年龄 + Cm]
				// BMI is recomputed inline with the same expression as getBMI, so it equals bmi.
				Fat = -21.954+0.375*waist +0.422*weight/(height*height*0.01*0.01)-0.004937*age+formulas;
			}else {
				if(target_resistance>=860){
					formulas=1.96;
				}else{
					if(bmi<18) {
						if(target_resistance<500)
							fat_constant=1.5;
						else if(target_resistance>=500&&target_resistance<700)
							fat_constant=2;
						else if(target_resistance>=700&&target_resistance<860)
							fat_constant=2.3;
					}else if(bmi<25&&bmi>=18) {
						if(target_resistance<480)
							fat_constant=1.5;
						else if(target_resistance>=480&&target_resistance<650)
							fat_constant=2;
						else if(target_resistance>=650&&target_resistance<860)
							fat_constant=2.3;
					}else if(bmi>=25) {
						if(target_resistance<450)
							fat_constant=1.5;
						else if(target_resistance>=450&&target_resistance<550)
							fat_constant=2;
						else if(target_resistance>=550&&target_resistance<860)
							fat_constant=2.3;
					}
					// This is the same correction as in the sex-1 branch, with resistance band
					// edges of 500/700, 480/650 and 450/550.
					formulas=target_resistance/500*fat_constant-2;
				}//Fat[普] = [-3.082 + 0.119*缊 + 0.933*B - 0.009328*年龄 + Cm]
				Fat = -3.082+0.119*waist +0.933*weight/(height*height*0.01*0.01)-0.009328*age+formulas;
			}
		}
		return Fat;
	}
	public static double getInteriorFat(double height,int age,int sex,double weight,double target_resistance) {
		double interiorFat;
		if(sex==1) {
			// BMI is divided by the resistance, so a resistance of 0 makes the result infinite.
			interiorFat =0.758*getBMI(weight, height)-105.877*getBMI(weight, height)/target_resistance+0.15*age-9.486;
		}else{
			interiorFat =0.533*getBMI(weight, height)-50.883*getBMI(weight, height)/target_resistance+0.05*age-6.819;
		}
		// The cast truncates toward zero. A fraction from 0.25 to 0.5 rounds to .5, above 0.5
		// rounds up, and below 0.25 (including the negative fractions of negative results) is
		// returned unchanged. For example, 7.3 → 7.5, 7.7 → 8.0 and 7.1 → 7.1.
		int inter=(int)interiorFat;      
		double inter_double=interiorFat-inter;
		if(inter_double<0.25||inter_double>1)
			return interiorFat;
		else if(inter_double<=0.5&&inter_double>=0.25) {
			return (inter+0.5);
		}else if(inter_double<1&&inter_double>0.5) {
			return (inter+1);
		}
		return interiorFat;
	}
	public static double getMoisture(double height,double waist,int age,int sex,double weight,double target_resistance) {
		double Moisture =0;
		int moi_rate=0;
		double fat=0;
		fat=getBodyFat(height, waist, age, sex, weight, target_resistance);
		if (sex==1) {
			// A weight below 10 matches no band, so moi_rate stays 0 and the moisture result is 0.
			if(weight>=10&&weight<=15) {
				moi_rate=83;
			}else if(weight>15&weight<=30) {
				moi_rate=77;
			}else if(weight>30&weight<=60) {
				moi_rate=68;
			}else if(weight>60) {
				moi_rate=64;
			}
		}else {
			if(weight>=10&&weight<=15) {
				moi_rate=79;
			}else if(weight>15&weight<=30) {
				moi_rate=74;
			}else if(weight>30&weight<=60) {
				moi_rate=65;
			}else if(weight>60) {
				moi_rate=55;
			}
		}
		//水分 =【1000-(10×BodyFat[%])】×常数(0.83~0.55) ÷ 1000
		Moisture =(1000-(10*fat))*moi_rate/1000;
		// For example, body fat 20 with a rate of 64 gives (1000 - 200) * 64 / 1000 = 51.2.
		return Moisture;
	}
	public static double getMuscle(double height,int age,int sex,double weight,double target_resistance) {
		double Rate = 0;
		int k1 =0;
		int k2 =0;
		int k3 =0;
		// The height is converted to metres for the K1 term.
		double height_m=height/100;
		if(sex==1) {
			if(age<24) {
				k1 =2333;
				k2 =6142;
				k3 =232;
			}else {
				k1 =2333;
				k2 =5142;
				k3 =242;
			}
		}
		else {
			if(age<24) {
				k1 =2300;
				k2 =3340;
				k3 =220;
			}else {
				k1 =2333;
				k2 =1660;
				k3 =242;
			}
		}
		//肌肉（%）=K1 × {身高【m】}2 (10 × 体电阻值)＋K2) × 10   +K3 - (年龄 × 150) ÷ 100 
		Rate =(k1*height_m*height_m/(10*target_resistance+800)+k2)*10/(10*weight)+k3-(age*150)/100.0;
		// The age term uses 100.0, so it is divided as a double after the integer product age*150.
		// The combined rate is then scaled down by 10.
		return Rate/10;
	}
	// 基础代谢
	public static double getBasalMetabolism(double height,int age,int sex,double weight) {
		double bl = 0;
		// This is inches per centimetre; 2.2046226 below converts kilograms to pounds, so the
		// coefficients apply to imperial units.
		double constInch=0.39370078740157;
		double heightInch=height*constInch;
		if(sex==1) {
			bl =66+6.23*weight*2.2046226+12.7*heightInch-6.8*age;
		}else {
			bl =655+4.35*weight*2.2046226+4.7*heightInch-4.7*age;
		}
		//Kcal
		return bl;
	}
	public static double getCalorie(double basalMetabolismCalorie) {
		double ca=1.55;
		// Applies a fixed activity multiplier of 1.55; for example, 1600 becomes 2480.
		return ca*basalMetabolismCalorie;
	}
	
}
