/*
 * Represents a playing card as a suit code from 0 to 3 and a value, and converts it to and from a
 * short string made of the suit digit followed by the value digits.
 */
package app.telralio;

public class Carta
{

	static int Denari = 0;
	static int Coppe = 1;
	static int Bastoni = 2;
	static int Spade = 3;
	

	static String getSemeName(int s)
	{
		return ( s == Denari ? "Denari" :
			( s == Coppe ? "Coppe" :
				( s == Bastoni ? "Bastoni" :
					( s == Spade ? "Spade" : "" ))));
		
	}

	static String getCartaName(int c)
	{
		return ( c == 1 ? "Assi" :
			( c == 2 ? "Due" :
				( c == 3 ? "Tre" : "" )));
		
	}
    Carta(int seme, int valore)
    {
    	m_seme = seme;
    	m_valore = valore;
    }

	int getSeme()
	{
		return m_seme;
	}

	int getValore()
	{
		return m_valore;
	}
	/**
	 * Parses only strings of length 2 or 3: "110" gives suit 1 and value 10. Any other length
	 * leaves both fields at 0.
	 */
	Carta(String strCarta)
    {
		if ( strCarta.length() == 2 || strCarta.length() == 3 )
		{
			String strSeme = strCarta.substring(0,1);
			String strValore = strCarta.substring(1,strCarta.length());
			
			m_seme = Integer.parseInt(strSeme);
			m_valore = Integer.parseInt(strValore);
		}
    }
	@Override
	public String toString() {
    	return Integer.toString(m_seme) + Integer.toString(m_valore);
	}
    int m_seme;
    int m_valore;

}
