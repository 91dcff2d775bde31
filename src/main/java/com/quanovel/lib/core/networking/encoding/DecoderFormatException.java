/*
 * Checked exception that the decoders throw when a body cannot be read or does not have the
 * expected structure; the cause carries the underlying error.
 */
package com.quanovel.lib.core.networking.encoding;

public class DecoderFormatException extends Exception
{
	private static final long serialVersionUID = 2569833859952514778L;
	
	public DecoderFormatException(String detailMessage)
	{
		super(detailMessage);
	}

	public DecoderFormatException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public DecoderFormatException(Throwable throwable)
	{
		super(throwable);
	}
}
