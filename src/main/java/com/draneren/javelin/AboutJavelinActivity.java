package com.draneren.javelin;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import fennotia.javelin.JavelinGlobal;

import java.util.Locale;

/**
 * Started as a plain Activity; it reads no intent extras and sets no result.
 */
public class AboutJavelinActivity extends Activity {

	/**
	 * Builds the whole screen in one pass. Each lookup relies on an id in about_box, and a missing
	 * id makes the later setText or setOnClickListener call throw a NullPointerException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before every findViewById below, because those calls search only the view tree
		// inflated here.
		setContentView(R.layout.about_box);

		TextView versionView = (TextView) findViewById(R.id.textView_row1);
		// Stays empty if the package lookup fails, so the version row is then blank rather than
		// showing a partial line.
		String strVersion = "";
	    try {
	        // Flags 0 requests no optional package data, and only versionName is read. For
	        // versionName 1.4 the row reads "Version: 1.4 [" followed by the value of
	        // getVersionDate and "]".
	        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        strVersion = "Version: " + pInfo.versionName +
	        		" [" + JavelinGlobal.getVersionDate() + "]";
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    // Runs after the try, so the row is always set, either to the built line or to the empty
	    // string.
	    versionView.setText(strVersion);

	    // Description text depends on the device language
	    String language = Locale.getDefault().getLanguage();
	    TextView descriptionView = (TextView) findViewById(R.id.textView_description);
	    // Lets the description scroll inside its own TextView when the text is taller than the
	    // view, with no ScrollView around it.
	    descriptionView.setMovementMethod(new ScrollingMovementMethod());
        // getLanguage gives the lowercase language code of the default locale, so German or
        // Spanish in any region, such as de-AT or es-MX, matches here. Every other language,
        // including an empty code, falls through to the English text. The locale is read only when
        // onCreate runs.
        if (language.equals("de")) {
	    	// German variant: an introduction and a section on the digital versions. It ends in a
	    	// long run of blank lines that lengthens the scrollable content.
	    	descriptionView.setText("=============\n" +
					"Sample Academy\n" +
	    			"=============\n" +
	    			"NK ist eine komplementäre Naturheilmethode, die von Martin Keller – einem der führenden Kinesiologen – entwickelt wurde. " +
	    			"Bereits über 1000 Jahre altes Wissen aus China und Indien wurde in Kombination neu eingesetzt, um effektiv " +
	    			"Blockaden oder Stress im Körper zu lösen. " +
	    			"Dadurch können die Selbstheilungskräfte des Körpers wieder aktiv werden. " +
	    			"Durch den Einsatz von Meridianen, Akupressurpunkten, Nadis und Chakren vereint sich altes Wissen in " +
	    			"einer neuen Methode, die dadurch so erfolgreich sein kann. " +
	    			"Die NK wirkt über die energetische Struktur des Menschen auf Psyche, Anatomie und Physiologie. " +
	    			"Stress kann somit in allen Bereichen identifiziert und aufgelöst werden.\n" +
	    			"\n" +
	    			"===================\n" +
	    			"Digitale Versionen\n" +
	    			"===================\n" +
	    			"Da es mittlerweile eine beachtliche Menge an Kursmanualen gibt, haben wir uns entschlossen, diese auch digital anzubieten, damit Neuroenergetische KinesiologInnen auch unterwegs leicht mit dem Tablet Zugriff auf alle Formate und Prozedere haben. " +
	    			"Zudem gestaltet sich die Handhabung leichter, da das Blättern entfällt, Links eingesetzt werden können und eine Volltextsuche möglich ist.\n\n\n" +
	    			"\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

        } else if (language.equals("es")) {
        	// Spanish variant: besides the introduction and digital-versions sections, it carries
        	// a user guide. The guide covers the access code, the catalogs, updates, the meaning
        	// of the yellow, green and red squares, and navigation inside a document. It has no
        	// trailing blank lines.
        	descriptionView.setText("=============\n" +
					"Sample Academy \n" +
	    			"=============\n" +
	    			"La kinesiología Neuroenergética (NK) es un método de sanación natural que ha sido desarrollado por Martin Keller - uno de los kinesiólogos líderes en el mundo. " +
	    			"Combina las filosofías ancestrales de la India y de la China con el conocimiento moderno de la medicina para resolver efectivamente los bloqueos o el estrés en " +
	    			"el cuerpo y activar las fuerzas de autocuración del cuerpo. " +
	    			"A través del uso de los meridianos, los puntos de acupresura, los Nadis, los chakras y el conocimiento ancestral se ha desarrollado un nuevo método que " +
	    			"ha demostrado tener éxito en la resolución de diferentes cuestiones. " +
	    			"NK funciona con eficacia a través de las estructuras energéticas y por lo tanto tiene un gran impacto en la psique humana, en la anatomía y en la fisiología. " +
	    			"El estrés puede ser identificado y resuelto en todas estas áreas.\n" +
	    			"\n" +
	    			"\n" +
	    			"=================\n" +
	    			"Versiones digitales\n" +
	    			"=================\n" +
	    			"Debido a que hay una considerable cantidad de manuales de los cursos, también hemos decidido ofrecer versiones digitales, para que los profesionales en Kinesiología  Neuroenergética " +
	    			"puedan fácilmente tener acceso a todos los formatos y los procedimientos " +
	    			"en su tablet. Además, el manejo es más sencillo, ya que no es necesario pasar las páginas, los enlaces " +
	    			"pueden ser utilizados en los procedimientos y también es posible hacer notas, resaltar y realizar una búsqueda de texto completo.\n" +
		    		"\n" +
	    			"===========\n" +
		    		"Guía para el usuario\n" +
	    			"===========\n" +
		    		"Para abrir el documento, necesitas un código, que se puede comprar en nuestro " +
	        		"sitio http://www.sample-academy.example Web. Los siguientes documentos están disponibles:\n" +
	        		"\n" +
	        		"Los documentos se encuentran en diferentes catálogos de acuerdo con la clasificación " +
	        		"de los manuales. El primer catálogo se llama “Sample Academy” y contiene documentos PDF gratuitos sobre " +
	        		"la información del curso y las fechas. Todos los demás documentos del resto de catálogos requieren un código para abrirlos. " +
	    			"Los documentos en los catálogos “Introducción” y “Teoría” se pueden comprar sin necesidad de asistir a cualquier " +
	        		"curso específico. Los documentos en los catálogos de “Neurología” “Fisiología”, “Estructura” y " +
	        		"“Patología” sólo se pueden adquirir si se ha realizado el curso correspondiente. " +
	        		"Para poder adquirir los códigos de los cursos asignados, hay que inscribirse en nuestra página web y enviarnos " +
	        		"el pasaporte donde está apuntado el curso o una copia que nos lo  certifique, por si no tenemos tu registro de los cursos. A continuación, daremos acceso a los documentos correspondientes.\n" +
	        		"El código sólo se necesita para la primera vez que se abra. Entonces el documento estará disponible para un uso ilimitado.\n" +
	        		"Antes de descargar, puedes obtener más información sobre " +
	        		"el documento pulsando el botón azul de “Info” (generalmente encontrarás la versión, el número de páginas, la fecha de creación y " +
	        		"las propiedades PDF y DRM más extensas)\n" +
	        		"Todas las actualizaciones son gratuitas.  Puedes actualizar el documento pulsando " +
	        		"durante un segundo y  seleccionando el botón de “Actualización de archivo”. Todas las notas y marcas permanecerán. " +
	        		"Accede a la lista actualizada de “Actualizaciones”  en el catálogo del “Sample Academy”.\n" +
	        		"Todos los catálogos pueden ser actualizados mediante la flecha circular en la esquina superior derecha, " +
	        		"y, a continuación, se mostrarán los nuevos documentos en el catálogo.\n" +
	        		" Los cuadrados coloreados que hay al lado de los documentos significan:\n" +
	        		"* Amarillo ... puede ser descargado y se puede abrir\n" +
	        		"* Verde ...  ya está descargado y puede ser abierto ( siempre y cuando se haya sido introducido el código si fuera necesario)\n" +
	        		"* Rojo ...actualmente no se puede descargar\n" +
	        		"\n" +
	        		"Dentro del documento puedes fácilmente navegar a través de él con el botón “Contenidos” " +
	        		"(la barra de navegación aparece pulsando una vez en la pantalla). En la parte inferior de la pantalla " +
	        		"hay una línea donde está vista en miniatura de la página y el número de página, que lo puedes desplazar con el dedo. " +
	        		"En la parte de superior derecha de la pantalla, encontrarás un botón con 4 pequeños cuadrados, que harán que tengas una " +
	        		"visión general de las páginas. Allí es posible filtrar las páginas que tiene marcadores (azul) y notas (verde).\n" +
	        		"\n" +
	        		"En la vista normal de página, puedes marcar (botón azul de la derecha), añadir notas (botón verde) y " +
	        		"resaltar (lápiz amarillo). Cuando haces clic en los enlaces (texto con el fondo azul), puedes ir hacia " +
	        		"delante o atrás como en un navegador con las flechas verdes de navegación. Llegas a la búsqueda del texto " +
	        		"completo con el icono de la lupa.\n" +
	        		"");
	    	
        } else {
	    	// English text, used for every language other than German and Spanish. It has the same
	    	// two sections as the German text and also ends in blank lines.
	    	descriptionView.setText("=============\n" +
					"Sample Academy\n" +
	    			"=============\n" +
	    			"Neuroenergetic Kinesiology (NK) is a natural healing method which was developed by Martin Keller – " +
	    			"one of the leading Kinesiologists in the world. " +
	    			"It combines the ancient philosophies from India and China with modern knowledge from medicine to " +
	    			"effectively resolve blockages or stress in the body and activate the self-healing powers of the " +
	    			"body. " +
	    			"Through the use of meridians, acupressure points, Nadis, chakras and ancient knowledge a new " +
	    			"method has evolved that has shown to be successful in resolving different issues. " +
	    			"NK works effectively through the energetic structures and therefore has a great impact on the human psyche, anatomy and physiology. " +
	    			"Stress can be identified and resolved in all of these areas.\n" +
	    			"\n" +
	    			"=================\n" +
	    			"Digital versions\n" +
	    			"=================\n" +
	    			"Because there are a considerable amount " +
	    			"of course manuals, we have also decided to offer digital versions, so Neuroenergetic Kinesiology " +
	    			"practitioners can easily have access to all formats and procedures within their tablet on the " +
	    			"go. Also the handling is easier, because turning pages is no longer necessary, links can be used " +
	    			"between procedures, notes and highlighting made and a full-text search is also possible.\n\n\n" +
	    			"\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
        }
        
	    TextView copyrightView = (TextView) findViewById(R.id.textView_copyright);
	    // Fixed text, the same for every language.
	    copyrightView.setText("Copyright © Sample Academy 2017");
		TextView deviceId = (TextView) findViewById(R.id.textView_device_id);
		// Shows the value of JavelinGlobal.getDeviceId as is, with no label in front.
		deviceId.setText(JavelinGlobal.getDeviceId());
		
		ImageView logoButton = (ImageView) findViewById(R.id.imageView_javelin);
		// The listener receives this activity; what a tap on the logo does is decided in
		// LogoClickListener.
		logoButton.setOnClickListener(new LogoClickListener(AboutJavelinActivity.this));
	}

	/**
	 * These three overrides add nothing beyond calling the superclass, which Android requires for
	 * each of these lifecycle methods.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

}
