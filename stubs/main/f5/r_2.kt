// Stand-in for a marker interface of the Firebase SDK (short name r_2) that CommonUtils implements; it declares nothing.
package f5

interface r_2
