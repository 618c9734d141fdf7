/*
 * Stand-in for the support library's activity base under its shrunk name: the same role as
 * AppCompatActivity.
 */
package android.support.v7.app;

public class d_2 extends AppCompatActivity {
}
