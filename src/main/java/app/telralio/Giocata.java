/*
 * Holds four card slots and a player index that starts at -1.
 */
package app.telralio;

public class Giocata
{
	public Carta [] carta = new Carta[4];
	public int giocatoreDiMano = -1;
}
