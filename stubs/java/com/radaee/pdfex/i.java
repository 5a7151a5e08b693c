/*
 * Stand-in for the PDF SDK's reader view type (com.radaee.pdfex, a third-party SDK that no
 * registry serves). The app only declares a field of this type; the renderer is not rebuilt.
 */
package com.radaee.pdfex;

public class i {
}
