/*
 * Empty class whose constructor takes a container string and ignores it.
 */
package net.talveren.unitywebview;

final class Placeholder
{
	public Placeholder( String container )
	{
	}
}
