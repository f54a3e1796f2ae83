package lib.common;

/**
 * A width/height pair in floats (the engine returns hoop and design sizes in tenths of a mm).
 */
public class CF_Size
{
	public float m_cx = 0;
	public float m_cy = 0;

	public CF_Size()
	{
	}

	public CF_Size(float cx, float cy)
	{
		m_cx = cx;
		m_cy = cy;
	}

	public CF_Size(CF_Size sz)
	{
		m_cx = sz.m_cx;
		m_cy = sz.m_cy;
	}

	public void CX(float cx){ m_cx = cx;}
	public void CY(float cy){ m_cy = cy;}
}
