package DisplayGUI;

public class LinkData {

  // Holds a pair of values: index 0 is the data entry, index 1 is the link number.

  Double[] linkData=new Double[2];
 
  //CONTRUCTOR
  public LinkData(Double dataEntry,Double linkNum ){
    linkData[0]=dataEntry;
    linkData[1]=linkNum;
    
  }

  public LinkData() {
  
  }

public Double getData(int n){
  return linkData[n];

}

       /**
        * j must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
        */
       public void put(int j, Double data){

        
          linkData[j]=data;
        
          

       }

}
