/*
 * Abstract base whose static factory maps an integer code to one of a fixed set of subclass types,
 * passes the string and that class to the shared static f, and casts what comes back to q. Unknown
 * codes print z followed by the code and yield null. Each subclass supplies a(long, String). The
 * final a(String) feeds that method h and wraps its result, together with g, in a
 * cn.jpush.b.a.a.c. The static initializer sets z and then f once, at class load, before any
 * factory call can run.
 */
package cn.jpush.b.a.b;

import com.google.gson.jpush.ab;

public abstract class q
{
  private static final String z;
  protected static com.google.gson.jpush.s f;
  @com.google.gson.jpush.c.b
  protected long g = 0L;
  @com.google.gson.jpush.c.b
  protected long h = 0L;

  static
  {
    char[] arrayOfChar = "".toCharArray();
    int i = arrayOfChar.length;
    int k = 0;
    // each character is XORed with a key that repeats every five characters
    do
    {
      int key;
      switch (k % 5)
      {
      case 0:
        key = 126;
        break;
      case 1:
        key = 80;
        break;
      case 2:
        key = 100;
        break;
      case 3:
        key = 108;
        break;
      default:
        key = 38;
      }
      arrayOfChar[k] = ((char)(key ^ arrayOfChar[k]));
      k += 1;
    }
    while (i > k);
    z = new String(arrayOfChar).intern();
    f = new ab().a().b();
  }

  /**
   * Codes 1 to 12, 18, 19, 23 and 31 to 36 each select one class; for example a(s, 9) returns
   * f.a(s, n.class) cast to q.
   */
  public static q a(String paramString, int paramInt)
  {
    Class localClass;
    switch (paramInt)
    {
    case 1:
      localClass = r.class;
      break;
    case 2:
      localClass = s.class;
      break;
    case 3:
      localClass = v.class;
      break;
    case 4:
      localClass = o.class;
      break;
    case 5:
      localClass = b.class;
      break;
    case 6:
      localClass = i.class;
      break;
    case 7:
      localClass = x.class;
      break;
    case 8:
      localClass = g.class;
      break;
    case 9:
      localClass = n.class;
      break;
    case 10:
      localClass = c.class;
      break;
    case 11:
      localClass = j.class;
      break;
    case 12:
      localClass = w.class;
      break;
    case 18:
      localClass = a.class;
      break;
    case 19:
      localClass = h.class;
      break;
    case 23:
      localClass = u.class;
      break;
    case 31:
      localClass = f.class;
      break;
    case 32:
      localClass = m.class;
      break;
    case 33:
      localClass = e.class;
      break;
    case 34:
      localClass = l.class;
      break;
    case 35:
      localClass = d.class;
      break;
    case 36:
      localClass = k.class;
      break;
    // Any other code, such as 14 or 0, prints z followed by the code and returns null, so callers
    // must check for null.
    default:
      System.out.println(z + paramInt);
      return null;
    }
    return (q)f.a(paramString, localClass);
  }

  abstract p a(long paramLong, String paramString);

  /**
   * Final, so every subclass result is computed from h first and only then combined with g into
   * the new c.
   */
  public final cn.jpush.b.a.a.c a(String paramString)
  {
    return new cn.jpush.b.a.a.c(this.g, a(this.h, paramString));
  }
}
