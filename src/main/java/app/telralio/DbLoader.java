/*
 * Holds one boolean flag, exposed read-only through its getter.
 */
package app.telralio;

public class DbLoader
{
    boolean m_bMancheFinished;
    boolean getMancheFinished()
    {
        return m_bMancheFinished;
    }
}
